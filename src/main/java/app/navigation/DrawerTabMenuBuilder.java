/*
 * Mutable fields an add block fills before DrawerMenuBuilder copies them into a DrawerTabMenu.
 */
package app.navigation;

public final class DrawerTabMenuBuilder {

    public boolean show;

    public int menuId;

    public int menuTitle;

    public int menuIcon;

    public int menuPosition;

}
