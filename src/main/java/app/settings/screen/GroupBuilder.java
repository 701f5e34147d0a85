/*
 * Accumulates Category values for one settings group, along with the group's preference and a show
 * flag that starts true.
 */
package app.settings.screen;

import androidx.preference.Preference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class GroupBuilder {
    public Preference preference;
    public final ArrayList categories = new ArrayList();
    public boolean show = true;

    /**
     * Runs block on a fresh CategoryBuilder and appends the resulting Category.
     */
    public final void addCategory(Function1<? super CategoryBuilder, Unit> block) {
        Category category;
        ArrayList list = this.categories;
        CategoryBuilder categoryBuilder = new CategoryBuilder();
        block.invoke(categoryBuilder);
        // The category is built only after block returns, so the preference and settings set
        // inside block are captured.
        category = new Category(categoryBuilder.preference, categoryBuilder.settings);
        list.add(category);
    }
}
