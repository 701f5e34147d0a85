/*
 * Collects an event flow and calls the manager's setConfig for each SetConfigEvent; every other
 * event type is ignored without effect.
 */
package com.milalia.eptt.android.domain.channels

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import kotlinx.coroutines.flow.FlowCollector

class RxPriorityCollector(private val manager: ChannelListUseCase.RxPriorityManager) : FlowCollector<ESChatEvent> {
    override suspend fun emit(value: ESChatEvent) {
        when (value) {
            is ESChatEvent.SetConfigEvent -> manager.setConfig()
            else -> Unit
        }
    }
}
