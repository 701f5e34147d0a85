/*
 * Builds the soft-key action group for the channel list screen, where each action's visibility
 * lambda decides whether that action is shown. The two channel-filter lambdas also rebuild
 * channelState from showActiveChannels and push it to the registered listeners, so listeners get a
 * new state each time visibility is checked.
 */
package com.milalia.eptt.android.dpad.channels

import com.milalia.eptt.android.dpad.actions.dsl.action_group
import util.CallbackRegistry
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.navigation.ESChatScreen
import com.syscom.eptt.android.R
import ui.channels.ChannelSoftKeyListener
import ui.channels.ChannelSoftKeyState
import app.call3.CoreFacade

@Suppress("MagicNumber")
class ChannelScreenActions(val channelListUseCase: ChannelListUseCase,
                           val commonUseCase: CoreFacade) {

    /**
     * Each listener gets every channelState that the filter actions' visibility checks produce.
     */
    val notifier = CallbackRegistry<ChannelSoftKeyListener>()

    /**
     * Both flags stay false until a visibility lambda runs.
     */
    var channelState: ChannelSoftKeyState = ChannelSoftKeyState(false, false)

    val actionGroup = action_group {
        screenId = ESChatScreen.ChannelList.destinationId

        action {
            actionId = R.id.screen_action_show_active_channels
            labelRes = R.string.show_active_channel
            // Only the second flag changes and showAllChannels is kept; with showActiveChannels
            // false the state becomes (previous showAllChannels, true) and this action is shown.
            visibility = {
                channelState = ChannelSoftKeyState(channelState.showAllChannels, !channelListUseCase.showActiveChannels)
                notifier.notify { onSoftKeyStateChanged(channelState) }
                !channelListUseCase.showActiveChannels
            }
        }

        // The second flag is carried over from the previous state, so the state after both checks
        // depends on which lambda ran last.
        action {
            actionId = R.id.screen_action_show_all_channels
            labelRes = R.string.show_all_channels
            // Shown exactly when the active-channels action is hidden, since both read
            // showActiveChannels.
            visibility = {
                channelState = ChannelSoftKeyState(channelListUseCase.showActiveChannels, channelState.showActiveChannels)
                notifier.notify { onSoftKeyStateChanged(channelState) }
                channelListUseCase.showActiveChannels
            }
        }

        action {
            actionId = R.id.screen_action_refresh_presence
            labelRes = R.string.refresh_presence
            // No state is sent to listeners here.
            visibility = {
                commonUseCase.isEnabledForCurrentState()
            }
        }
    }

}
