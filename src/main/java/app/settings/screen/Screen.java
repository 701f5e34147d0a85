/*
 * Value wrapping the list of SettingsGroup entries, with toString, equals and hashCode all based
 * on that list.
 */
package app.settings.screen;

import app.util.CommonUtils;

import java.util.List;

public final class Screen {
    public final List<SettingsGroup> groups;

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Screen(groups=");
        builder.append(this.groups);
        builder.append(')');
        return builder.toString();
    }

    public Screen(List<SettingsGroup> groups) {
        // groups must be non-null, because hashCode calls groups.hashCode() without a null check.
        CommonUtils.checkNotNullParam(groups, "groups");
        this.groups = groups;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Screen)) {
            return false;
        }
        // Two distinct Screen objects compare equal when their group lists compare equal.
        return CommonUtils.equalsNullable(this.groups, ((Screen) obj).groups);
    }

    @Override
    public final int hashCode() {
        return this.groups.hashCode();
    }
}
