/*
 * Passes every chat event the collected flow emits straight to the view model's handleChatEvent,
 * one call per event.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import kotlinx.coroutines.flow.FlowCollector

class ChatEventForwarder(val viewModel: MessageListViewModel) : FlowCollector<ESChatEvent> {
    override suspend fun emit(event: ESChatEvent) {
        viewModel.handleChatEvent(event)
    }
}
