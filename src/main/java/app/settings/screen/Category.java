/*
 * Value pairing an optional PreferenceGroup header with the Setting list that GroupBuilder takes
 * from a CategoryBuilder. equals, hashCode and toString cover both fields.
 */
package app.settings.screen;

import androidx.preference.PreferenceGroup;

import java.util.List;

import app.util.CommonUtils;

public final class Category {
    public final PreferenceGroup preference;
    public final List<Setting> settings;

    public Category(PreferenceGroup preference, List<Setting> settings) {
        // settings must be non-null, while preference may be null, which is why only preference is
        // null-checked in hashCode.
        CommonUtils.checkNotNullParam(settings, "settings");
        this.preference = preference;
        this.settings = settings;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Category(preference=");
        builder.append(this.preference);
        builder.append(", settings=");
        builder.append(this.settings);
        builder.append(')');
        return builder.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Category)) {
            return false;
        }
        Category category = (Category) obj;
        if (!CommonUtils.equalsNullable(this.preference, category.preference)) {
            return false;
        }
        return CommonUtils.equalsNullable(this.settings, category.settings);
    }

    @Override
    public final int hashCode() {
        PreferenceGroup preferenceGroup = this.preference;
        // Computed as preference hash times 31 plus settings hash, with a null preference counting
        // as 0; e.g. a null preference and an empty list give 0*31+1 = 1.
        return this.settings.hashCode() + ((preferenceGroup == null ? 0 : preferenceGroup.hashCode()) * 31);
    }
}
