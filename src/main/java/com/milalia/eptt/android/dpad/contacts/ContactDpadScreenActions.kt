/*
 * Declares the action group for the contact list screen. It holds a single refresh-presence
 * action, and that action's visibility lambda reads the core facade's isEnabledForCurrentState
 * each time it is evaluated.
 */
package com.milalia.eptt.android.dpad.contacts

import actions.ActionGroup
import com.milalia.eptt.android.navigation.ESChatScreen
import com.syscom.eptt.android.R
import com.milalia.eptt.android.dpad.actions.dsl.action_group
import app.call3.CoreFacade

class ContactDpadScreenActions(val commonUseCase: CoreFacade) {

    val layout: ActionGroup = action_group {
        screenId = ESChatScreen.ContactList.destinationId
        action {
            actionId = R.id.screen_action_refresh_presence
            labelRes = R.string.refresh_presence
            visibility = { commonUseCase.isEnabledForCurrentState }
        }
    }

}
