/*
 * Adds a message's visible context-menu entries to an Android menu and sends the chosen item to
 * one of two callback registries. Delete and mark as read notify messageActions, and go to compose
 * notifies composeActions. Item ids it does not know are ignored.
 */
package com.milalia.eptt.android.contextmenus.handler

import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import util.CallbackRegistry
import app.menus.PinListener
import app.menus.PinSelectionListener
import app.messaging.ContactEntry
import com.milalia.eptt.android.contextmenus.message_context_menu
import com.milalia.eptt.android.tunables.UiTunables
import com.syscom.eptt.android.R

class MessageContextMenuHandler(
        private val uiTunable: UiTunables
) {
    fun contextMenuSelected(menu: MenuItem, data: ContactEntry, adapterPosition: Int) {
        when (menu.itemId) {
            R.id.delete_message -> {
                // Gets the adapter position as well, so the listener can find the row in its list.
                messageActions.notify { onPinStatusChanged(data, adapterPosition) }
            }
            R.id.mark_as_read -> {
                messageActions.notify { onPinRemoved(data) }
            }
            R.id.nav_to_compose ->
                composeActions.notify { onPinSelected(data) }
        }
    }

    fun addMenuItems(menu: ContextMenu, message: ContactEntry) {
        message_context_menu(message, uiTunable).menus.filter {
            it.visible
        }.forEachIndexed { _, m ->
            menu.add(3, m.itemId, Menu.NONE, m.title)
        }
    }

    /**
     * Callers register here to receive the delete and mark-as-read selections.
     */
    val messageActions = CallbackRegistry<PinListener>()
    val composeActions = CallbackRegistry<PinSelectionListener>()
}
