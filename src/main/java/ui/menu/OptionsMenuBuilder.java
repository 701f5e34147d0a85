/*
 * Accumulates OptionsMenuItem values in insertion order. Each addMenu call configures a fresh item
 * builder through a callback, then snapshots it into an immutable item.
 */
package ui.menu;

import java.util.ArrayList;

import app.function.Function1;
import app.kotlin.UnitObject;

public final class OptionsMenuBuilder {

    public final ArrayList<OptionsMenuItem> items;


    {
        this.items =new ArrayList();
    }


    public final void addMenu(Function1<? super OptionsMenuItemBuilder, UnitObject> function1) {

        ArrayList<OptionsMenuItem> list = this.items;
        OptionsMenuItemBuilder optionsMenuItemBuilder = new OptionsMenuItemBuilder();
        function1.invoke(optionsMenuItemBuilder);
        // Item values are read after the callback returns. Fields the callback left alone keep
        // their defaults: id and title are 0 and show is true.
        list.add(new OptionsMenuItem(optionsMenuItemBuilder.id, optionsMenuItemBuilder.title, optionsMenuItemBuilder.show));
    }
}
