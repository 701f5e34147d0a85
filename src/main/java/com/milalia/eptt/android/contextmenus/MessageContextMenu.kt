/*
 * Builds three context-menu entries for one message: delete, mark as read and go to compose, each
 * with a visible flag that the handler filters on before adding it to a menu.
 */
package com.milalia.eptt.android.contextmenus

import app.messaging.ContactEntry
import com.milalia.eptt.android.tunables.UiTunables
import com.syscom.eptt.android.R

val message_context_menu = { message: ContactEntry, uiTunable: UiTunables ->
    root {
        context_menu {
            itemId = R.id.delete_message
            title = R.string.delete_conversation_title
        }
        context_menu {
            itemId = R.id.mark_as_read
            title = R.string.mark_as_read
            // Shown only when the message status is exactly 0.
            visible = message.status == 0
        }

        context_menu {
            itemId = R.id.nav_to_compose
            title = R.string.nav_to_compose
            visible = uiTunable.isSmallScreenOrNoTouch()
        }
    }
}
