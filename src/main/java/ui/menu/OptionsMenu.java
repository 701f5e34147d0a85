/*
 * Value wrapper around a list of OptionsMenuItem. Equality, hashing and toString all delegate to
 * that list, so two menus compare equal when their lists hold equal items in the same order.
 */
package ui.menu;

import app.util.CommonUtils;

import java.util.List;

public final class OptionsMenu {
    public final List<OptionsMenuItem> menus;


    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("OptionsMenu(menus=")
                .append(this.menus)
                .append(')');
        return builder.toString();
    }


    /**
     * The list is stored as given, not copied. Later changes the caller makes to it show through
     * this menu and alter its hashCode.
     */
    public OptionsMenu(List<OptionsMenuItem> list) {
        CommonUtils.checkNotNullParam(list, "menus");
        this.menus = list;
    }


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OptionsMenu)) {
            return false;
        }
        OptionsMenu that = (OptionsMenu) obj;

        if (!CommonUtils.equalsNullable(this.menus, that.menus)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This is consistent with equals, since both go through the same non-null list.
        return this.menus.hashCode();
    }
}
