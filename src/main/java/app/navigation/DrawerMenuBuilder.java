/*
 * Collects drawer tab menus: each add call passes a fresh DrawerTabMenuBuilder to the block, then
 * appends a DrawerTabMenu copied from its fields, so unset fields stay false or 0.
 */
package app.navigation;

import java.util.ArrayList;

public final class DrawerMenuBuilder {
    public final ArrayList<DrawerTabMenu> items = new ArrayList<>();

    public final void add(kotlin.jvm.functions.Function1<? super DrawerTabMenuBuilder, kotlin.Unit> block) {
        ArrayList<DrawerTabMenu> list = this.items;
        DrawerTabMenuBuilder tabMenuBuilder = new DrawerTabMenuBuilder();

        block.invoke(tabMenuBuilder);

        list.add(new DrawerTabMenu(tabMenuBuilder.show, tabMenuBuilder.menuId, tabMenuBuilder.menuTitle,
                tabMenuBuilder.menuIcon, tabMenuBuilder.menuPosition));
    }

}
