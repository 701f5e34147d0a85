/*
 * Value holder for the list of drawer tab menus, with equality and hashing delegated to the list.
 */
package app.navigation;

import java.util.List;
import java.util.Objects;

public final class DrawerMenus {
    public final List<DrawerTabMenu> menuDrawers;

    public DrawerMenus(List<DrawerTabMenu> menuDrawers) {
        this.menuDrawers = menuDrawers;
    }

    public String toString() {
        return "DrawerMenus(menuDrawers=" + this.menuDrawers + ")";
    }

    public int hashCode() {
        // hashCode needs a non-null menuDrawers, while equals handles null through Objects.equals.
        return this.menuDrawers.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DrawerMenus)) {
            return false;
        } else {
            DrawerMenus that = (DrawerMenus)other;
            return Objects.equals(this.menuDrawers, that.menuDrawers);
        }
    }
}
