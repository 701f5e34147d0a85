/*
 * Routes toolbar screen actions. Send runs the same validation as the device button. Activate
 * closes the drawer when a UI handler exists and then navigates to the activation screen. Every
 * other action is ignored.
 */
package com.milalia.eptt.android.dpad.emailsupport

import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.navigation.ScreenAction
import kotlinx.coroutines.flow.FlowCollector

class ToolbarActionCollector(
    private val support: DpadEmailSupport,
) : FlowCollector<ScreenAction> {
    override suspend fun emit(value: ScreenAction) {
        when (value) {
            ScreenAction.EmailSupportSend -> {
                DpadEmailSupport.handleSendAction(support)
            }
            ScreenAction.Activate -> {
                support.eschatToolbarController.uiHandler?.closeDrawer()
                support.navigation.navigateTo(ESChatScreen.Activation)
            }
            else -> {
                // no-op
            }
        }
    }
}
