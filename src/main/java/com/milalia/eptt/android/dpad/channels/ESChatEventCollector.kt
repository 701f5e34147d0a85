/*
 * Reacts only to ES chat list-data events whose list is a GroupList: it hands that list to the
 * channel use case to adapt, then refreshes the model so the new groups reach activeChannelsFlow.
 * All other events are ignored.
 */
package com.milalia.eptt.android.dpad.channels

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector

private const val TAG = "DCHLVM"

class ESChatEventCollector(private val model: DpadChannelListViewModel) : FlowCollector<ESChatEvent> {
    override suspend fun emit(value: ESChatEvent) {
        when (value) {
            is ESChatEvent.ListDataEvent -> {
                (value.list as? GroupList)?.let {
                    Debugger.v(TAG, "new group list")
                    model.channelListUseCase.adapt(it)

                    model.refresh()
                }
            }
            else -> {}
        }
    }
}
