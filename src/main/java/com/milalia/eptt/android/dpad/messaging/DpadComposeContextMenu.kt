/*
 * Declares a two-item context menu for saving or sharing an image.
 */
package com.milalia.eptt.android.dpad.messaging

import com.syscom.eptt.android.R
import com.milalia.eptt.android.contextmenus.context_menu
import com.milalia.eptt.android.contextmenus.root

/**
 * Stored as a lambda, so the menu is built each time it is invoked.
 */
val dpad_compose_context_menu = {
    root {
        context_menu {
            itemId = R.id.cxtId_save_image
            title = R.string.save_image
        }

        context_menu {
            itemId = R.id.cxtId_share_image
            title = R.string.share_image
        }
    }
}
