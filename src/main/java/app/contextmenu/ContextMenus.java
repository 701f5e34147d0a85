/*
 * Holds a non-null list of ESChatContextMenu entries in a final field, stored as given and not
 * copied, so later changes to that list show through; equality, hash and text all delegate to the
 * list.
 */
package app.contextmenu;

import app.util.CommonUtils;

import java.util.List;

public final class ContextMenus {
    public final List<ESChatContextMenu> menus;

    /**
     * A null list is rejected here, which lets hashCode call menus.hashCode without a null check.
     */
    public ContextMenus(List<ESChatContextMenu> menus) {
        CommonUtils.checkNotNullParam(menus, "menus");
        this.menus = menus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContextMenus)) {
            return false;
        }
        ContextMenus other = (ContextMenus) o;
        if (!CommonUtils.equalsNullable(menus, other.menus)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return menus.hashCode();
    }

    @Override
    public String toString() {
        return "ContextMenus(menus=" + menus + ')';
    }
}
