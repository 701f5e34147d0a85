/*
 * Mutable holder for id and title, with show starting as true.
 */
package ui.menu;

public final class OptionsMenuItemBuilder {
    public boolean show;
    public int   id;
    public int   title;

    {
        this.show = true;
    }
}
