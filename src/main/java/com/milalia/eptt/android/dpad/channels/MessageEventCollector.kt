/*
 * Passes each message-manager event to the in-call messaging handler, which returns a channel id.
 * A result of -1 is logged and dropped. Any other id is emitted on channelUpdateFlow and then
 * followed by a full refresh of the list.
 */
package com.milalia.eptt.android.dpad.channels

import com.milalia.eptt.android.sdklisteners.event.MessageManagerEvent
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

private const val TAG = "DCHLVM"

class MessageEventCollector(private val model: DpadChannelListViewModel) : FlowCollector<MessageManagerEvent> {
    override suspend fun emit(value: MessageManagerEvent) {
        when (val id = model.inCallMessaging.onMessageEvent(value)) {
            -1 -> Debugger.w(TAG, "onMessageManagerEvent invalid id")
            else -> {
                model.launch(Dispatchers.Main) {
                    model.channelUpdateFlow.emit(id)
                }

                model.refresh()
            }
        }
    }
}
