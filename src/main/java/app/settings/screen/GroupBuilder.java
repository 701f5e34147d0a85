package app.settings.screen;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.function.Function1;
import app.kotlin.UnitObject;
import app.util.CommonUtils;

import java.util.ArrayList;

public final class GroupBuilder {
    public Preference preference;
    public final ArrayList categories = new ArrayList();
    public boolean show = true;

    /**
     * Runs block on a fresh CategoryBuilder and appends the resulting Category. Widget state is
     * synced only when block set a preference group.
     */
    public final void addCategory(Function1<? super CategoryBuilder, UnitObject> block) {
        Category category;
        ArrayList list = this.categories;
        CategoryBuilder categoryBuilder = new CategoryBuilder();
        block.invoke(categoryBuilder);
        PreferenceGroup preferenceGroup = categoryBuilder.preference;
        if (preferenceGroup != null) {
            CommonUtils.syncWidgetState(preferenceGroup);
        }
        category = new Category(categoryBuilder.preference, categoryBuilder.settings);
        list.add(category);
    }
}
