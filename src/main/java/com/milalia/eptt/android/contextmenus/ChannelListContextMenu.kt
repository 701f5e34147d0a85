/*
 * Builds the long-press menu for one channel row from the core facade, the channel and whether a
 * recording is playing. Each entry has a fixed id and title, and its visibility is worked out from
 * call, feature and ownership state each time the lambda runs.
 */
package com.milalia.eptt.android.contextmenus

import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.core.common.GroupList
import com.syscom.eptt.android.R
import app.call3.CoreFacade

/** Context menu entries for a channel in the channel list, each shown only when its action applies. */
val channelListContextMenu = { common: CoreFacade, channel: ESChatChannel, isRecording: Boolean ->
  root {
    context_menu {
      itemId = R.id.acknowledge_emergency
      title = R.string.emergency_call_acknowledge_menu
      // A null call makes both safe-call comparisons false or null, so the entry stays hidden. A
      // recorded emergency call is also excluded.
      visible = channel.call?.isEmergencyActive() == true && channel.call?.isRecordingCall() != true
    }
    context_menu {
      itemId = R.id.send_channel_message
      title = R.string.messages
      visible = !isRecording && common.isFeatureReady() && channel.entry.rxMessages
    }
    context_menu {
      itemId = R.id.show_on_map
      title = R.string.show_on_map
      // Map entry is hidden for large groups and while a call is in progress.
      visible =
        !isRecording &&
          common.isMapEnabled() &&
          channel.entry.hasLocation &&
          !channel.entry.largeGroup &&
          !common.uiTunables.isInCall()
    }
    context_menu {
      itemId = R.id.nav_to_in_call
      title = R.string.nav_to_in_call
      // Shown only during a call, which is the reverse of the map and edit entries.
      visible = channel.isCallActive() && common.uiTunables.isInCall()
    }
    context_menu {
      itemId = R.id.remove_channel
      title = R.string.remove_channel
      // Remove is for channels owned by someone other than the configured user.
      visible =
        !isRecording &&
          common.state != null &&
          common.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_GROUPS) &&
          channel.entry.editorOption &&
          !channel.isDefaultEntry() &&
          channel.entry.owner != common.configuration?.username &&
          !common.uiTunables.isInCall()
    }
    context_menu {
      itemId = R.id.delete_channel
      title = R.string.delete_channel
      // Delete covers owned channels plus contact-type entries whatever their owner. Default
      // entries never get remove or delete.
      visible =
        !isRecording &&
          common.state != null &&
          common.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_GROUPS) &&
          (channel.entry.owner == common.configuration?.username ||
            channel.entry.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST) &&
          !channel.isDefaultEntry() &&
          !common.uiTunables.isInCall()
    }
  }
}
