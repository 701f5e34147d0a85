/*
 * Builds one action group with two call-related menu entries whose visibility lambdas re-check the
 * call controller and navigation state each time they run; order 10 and 11 put the current-call
 * entry before the emergency acknowledgement.
 */
package com.milalia.eptt.android.dpad.incallscreen

import com.syscom.eptt.android.R
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.navigation.ESChatScreen
import actions.ActionGroup
import app.call3.CalleeCallController
import com.milalia.eptt.android.dpad.actions.dsl.action_group

class AppScreenActions(private val callManagerUseCase: CalleeCallController, private val navigation: ESChatNavigation) {

    fun layout(): ActionGroup {
        return action_group {
            screenId = -2
            action {
                actionId = R.id.screen_action_show_current_call
                labelRes = R.string.show_active_channel
                order = 10
                // Needs remote audio on; a null currentScreen compares unequal to the channel list
                // id, so the entry still shows.
                visibility = {
                    val remoteState = callManagerUseCase.isRemoteAudioOn()

                    // Hidden while the channel list is already on screen
                    remoteState && navigation.currentScreen?.destinationId != ESChatScreen.ChannelList.destinationId
                }
            }
            action {
                actionId = R.id.screen_action_acknowledge_emergency
                labelRes = R.string.emergency_call_acknowledge_menu
                order = 11
                // Shown only while an emergency call is active and no call is waiting.
                visibility = {
                    val emergency = callManagerUseCase.isEmergencyCallActive()

                    emergency && !callManagerUseCase.hasWaitingCall()
                }
            }
        }
    }
}
