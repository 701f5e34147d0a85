/*
 * Builds the call view's options menu from a call, a core facade and an emergency-alarm flag, with
 * each item's visibility computed once when the lambda is invoked.
 */
package com.milalia.eptt.android.optionmenus

import com.milalia.eptt.core.common.FeatureKey
import com.syscom.eptt.android.R
import app.audio3.CallInfo
import app.call3.CoreFacade
import ui.menu.OptionsMenu
import menu.options_menu
import menu.root

val call_view_options_menu: (CallInfo, CoreFacade, Boolean) -> OptionsMenu = { call, cuc, isEmergencyAlarm ->

    root {
        options_menu {
            id = R.id.options_menu_end_call
            // Shown for unlocked calls, or for locked calls during an emergency alarm, but never
            // when canShowChannels() holds.
            show = (!call.isEmergencyCallActive || isEmergencyAlarm) && !cuc.canShowChannels()
            title = R.string.end_call
        }
        options_menu {
            id = R.id.options_menu_ack_emergency
            // Acknowledge is offered for an active emergency unless the call is a recording.
            show = call.isEmergencyActive && !call.isRecordingCall
            title = R.string.emergency_call_acknowledge_menu
        }
        options_menu {
            id = R.id.options_menu_block_calls
            // Needs a connected, unmonitored, non-emergency call with the call-block feature on; a
            // call without a group entry counts as blockable and not blocked, so a null entry
            // gives true && !false.
            show = call.isConnected && cuc.isFeatureEnabled(FeatureKey.FK_ALLOW_CALL_BLOCK)
                    && !call.isMonitoring && !call.isEmergencyCallActive &&
            (call.getGroupEntry()?.blockable ?: true) && !(call.getGroupEntry()?.blocked ?: false) && !cuc.canShowChannels()
            title = R.string.block_calls
        }
    }
}
