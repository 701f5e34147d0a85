/*
 * Builds the activation screen's action group with the action_group DSL. It has four actions: IMEI
 * activation, clear activation code, quit and help. Only the IMEI action sets a visibility rule.
 */
package com.milalia.eptt.android.dpad.activation

import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.tunables.UiTunables
import com.syscom.eptt.android.R
import com.milalia.eptt.android.dpad.actions.dsl.action_group
import app.call3.CoreFacade

class ActivationScreenAction(uiTunable: UiTunables, commonUseCase: CoreFacade) {
    val tunables = uiTunable
    val useCase = commonUseCase

    fun createLayout() = action_group {
        // Keys the group; ScreenActionsController treats groups with the same screenId as the same
        // screen.
        screenId = ESChatScreen.Activation.destinationId

        // The visibility lambda is evaluated each time it is invoked, so it reflects the
        // connection state at that moment; the tunable check comes first and short-circuits the
        // rest.
        action {
            actionId = R.id.screen_action_imei
            labelRes = R.string.activate_with_imei
            // Shown only when the service is bound and reports a non-empty IMEI.
            visibility = {
                !tunables.isImeiActivationDisabled() &&
                    ESChatServiceConnection.bound &&
                    !ESChatServiceConnection.coreManager?.service?.coreManager?.networkMonitor?.imei.isNullOrEmpty()
            }
        }

        action {
            actionId = R.id.screen_action_clear_activation_code
            labelRes = R.string.clear_activation
        }

        action {
            actionId = R.id.screen_action_quit
            labelRes = R.string.quit_app
        }

        action {
            actionId = R.id.screen_action_help
            labelRes = R.string.help
        }
    }
}
