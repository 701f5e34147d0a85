/*
 * Fills a PopupMenu with the visible entries of the group-member context menu, then shows it. The
 * entries come from a builder function from GroupMemberListHandlerKt, called with the member, the
 * held CoreFacade and the selected group. Each visible record keeps its itemId and title, so a
 * click can be matched back by id.
 */
package com.milalia.eptt.android.contextmenus;

import android.widget.PopupMenu;

import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;

import java.util.ArrayList;
import java.util.Iterator;

import app.contextmenu.ContextMenus;
import app.contextmenu.ESChatContextMenu;
import kotlin.jvm.functions.Function3;
import app.call3.CoreFacade;
import app.util.CommonUtils;

/**
 * Creates, builds and displays context menu on specific entity from group member list.
 */
public final class GroupMemberContextMenu {
    public final CoreFacade commonUsc;

    public GroupMemberContextMenu(CoreFacade commonUsc) {
        CommonUtils.checkNotNullParam(commonUsc, "commonUsc");
        this.commonUsc = commonUsc;
    }

    /**
     * Only member is checked for null. selectedGroup goes to the builder as given.
     */
    public final void populateMenu(PopupMenu popupMenu, GroupMemberList.Entry member, GroupList.Entry selectedGroup) {
        CommonUtils.checkNotNullParam(member, "entry");

        Function3<GroupMemberList.Entry, CoreFacade, GroupList.Entry, ContextMenus> menuBuilder = GroupMemberListHandlerKt.getMemberList_context_menu();
        Iterable<ESChatContextMenu> contextRecords = menuBuilder.invoke(member, commonUsc, selectedGroup).menus;
        ArrayList<ESChatContextMenu> menuRecords = new ArrayList<>();
        for (ESChatContextMenu element : contextRecords) {
            ESChatContextMenu item = element;
            // Records with visible unset are dropped here and never become menu items.
            if (item.visible) {
                menuRecords.add(element);
            }
        }

        Iterator<ESChatContextMenu> iter = menuRecords.iterator();
        while (iter.hasNext()) {
            ESChatContextMenu record = iter.next();
            // Every item uses group 6 and order 0, so items keep the order the builder produced
            // them in.
            popupMenu.getMenu().add(6, record.itemId, 0, record.title);
        }

        // Called only after all items are added, so the menu opens complete.
        popupMenu.show();
    }
}
