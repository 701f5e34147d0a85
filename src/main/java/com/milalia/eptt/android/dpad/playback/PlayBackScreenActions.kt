package com.milalia.eptt.android.dpad.playback

import com.milalia.eptt.android.dpad.actions.dsl.action_group
import com.milalia.eptt.android.navigation.ESChatScreen
import com.syscom.eptt.android.R

class PlayBackScreenActions {
    /**
     * Binds the delete-recordings action, with its delete title label, to the Playback route.
     */
    val layout = action_group {
        screenId = ESChatScreen.Playback.destinationId
        action {
            actionId = R.id.screen_action_delete_recordings
            labelRes = R.string.call_playback_delete_title
        }
    }
}
