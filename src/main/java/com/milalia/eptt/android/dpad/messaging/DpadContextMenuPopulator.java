/*
 * Fills an Android context menu with the visible entries of the D-pad compose context menu
 * definition.
 */
package com.milalia.eptt.android.dpad.messaging;

import android.view.ContextMenu;

import util.CallbackRegistry;

import app.contextmenu.ContextMenus;
import app.contextmenu.ESChatContextMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import app.messaging.ui.MessageActionCallback;

public final class DpadContextMenuPopulator {
    public DpadContextMenuPopulator() {
        super();
        this.menuItems = new CallbackRegistry<>();
    }

    public final void populateContextMenu(ContextMenu menu) {
        // The menu list comes from invoking the provider on every call rather than from a stored
        // copy.
        Iterable<ESChatContextMenu> contextMenuButtonList = DpadComposeContextMenuKt.getDpad_compose_context_menu().invoke().menus;
        Collection<ESChatContextMenu> visibleMenus = new ArrayList<>();
        Iterator<ESChatContextMenu> iterator = contextMenuButtonList.iterator();

        while(iterator.hasNext()) {
            ESChatContextMenu element = iterator.next();
            if (element.visible) {
                visibleMenus.add(element);
            }
        }

        // Items are added in list order under group 7 with order 0. Each entry's itemId is the id
        // MenuItem.getItemId() reports on selection. If nothing is visible, the menu is left
        // unchanged.
        iterator = visibleMenus.iterator();

        while(iterator.hasNext()) {
            ESChatContextMenu contextMenuItem = iterator.next();
            menu.add(7, contextMenuItem.itemId, 0, contextMenuItem.title);
        }

    }

    public final CallbackRegistry<MessageActionCallback> menuItems;
}
