/*
 * Describes one drawer menu entry by show flag, id, title, icon and position, and compares by
 * value over all five fields.
 */
package app.navigation;

public final class DrawerTabMenu {
    public final boolean show;

    public final int menuId;

    public final int menuTitle;

    public final int menuIcon;

    /**
     * menuPosition is the one mutable field yet feeds hashCode and equals, so changing it while
     * the object is a hash key leaves it unfindable.
     */
    public int menuPosition;

    public DrawerTabMenu(boolean show, int menuId, int menuTitle, int menuIcon, int menuPosition) {
        this.show = show;
        this.menuId = menuId;
        this.menuTitle = menuTitle;
        this.menuIcon = menuIcon;
        this.menuPosition = menuPosition;
    }


    public String toString() {
        return "DrawerTabMenu(show=" + this.show + ", menuId=" + this.menuId + ", menuTitle=" + this.menuTitle + ", menuIcon=" + this.menuIcon + ", menuPosition=" + this.menuPosition + ")";
    }

    public int hashCode() {
        int result = this.show ? 1 : 0;
        // Folds fields in order with multiplier 31, counting show as 1 or 0; show true with all
        // ints 0 gives 31^4 = 923521.
        result = (((result * 31 + this.menuId) * 31 + this.menuTitle) * 31 + this.menuIcon) * 31 + this.menuPosition;
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof DrawerTabMenu) {
            DrawerTabMenu that = (DrawerTabMenu)other;
            if (this.show != that.show) {
                return false;
            } else if (this.menuId != that.menuId) {
                return false;
            } else if (this.menuTitle != that.menuTitle) {
                return false;
            } else if (this.menuIcon != that.menuIcon) {
                return false;
            } else {
                return this.menuPosition == that.menuPosition;
            }
        } else {
            return false;
        }
    }
}
