/*
 * Settings group entry holding an optional Preference, its Category list, a show flag and an open
 * flag that starts false. Unlike the other screen values, open and show can be reassigned, and
 * equals and hashCode depend on their current values.
 */
package app.settings.screen;

import androidx.preference.Preference;

import app.util.CommonUtils;

import java.util.List;

public final class SettingsGroup {
    public final Preference preference;
    public boolean open;
    public final List<Category> categories;
    public boolean show;

    /**
     * The raw List parameter is assigned unchecked to the List<Category> field.
     */
    public SettingsGroup(Preference preference, List categories, boolean show) {
        CommonUtils.checkNotNullParam(categories, "categories");
        this.preference = preference;
        // A new group starts closed whatever the arguments are.
        this.open = false;
        this.categories = categories;
        this.show = show;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Group(preference=");
        builder.append(this.preference);
        builder.append(", open=");
        builder.append(this.open);
        builder.append(", categories=");
        builder.append(this.categories);
        builder.append(", show=");
        builder.append(this.show);
        builder.append(')');
        return builder.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SettingsGroup)) {
            return false;
        }
        SettingsGroup group = (SettingsGroup) obj;
        if (!CommonUtils.equalsNullable(this.preference, group.preference)) {
            return false;
        }
        if (this.open != group.open) {
            return false;
        }
        if (!CommonUtils.equalsNullable(this.categories, group.categories)) {
            return false;
        }
        if (this.show != group.show) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Preference preference = this.preference;
        int hashCode = (preference == null ? 0 : preference.hashCode()) * 31;
        boolean open = this.open;
        int result = (this.categories.hashCode() + ((hashCode + (open ? 1 : 0)) * 31)) * 31;
        // Folds preference, open, categories and show with multiplier 31; e.g. a null preference,
        // open false, an empty categories list and show true give (1 + (0*31+0)*31)*31 + 1 = 32.
        return result + (this.show ? 1 : 0);
    }
}
