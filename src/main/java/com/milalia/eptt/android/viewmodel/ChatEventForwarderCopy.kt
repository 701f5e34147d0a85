/*
 * Forwards every collected chat event unchanged to the view model's handleChatEvent, calling it
 * once for each emission.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import kotlinx.coroutines.flow.FlowCollector

class ChatEventForwarderCopy(val viewModel: MessageListViewModel) : FlowCollector<ESChatEvent> {
    override suspend fun emit(event: ESChatEvent) {
        viewModel.handleChatEvent(event)
    }
}
