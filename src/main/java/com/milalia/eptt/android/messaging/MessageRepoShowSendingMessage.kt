package com.milalia.eptt.android.messaging

import app.messaging.MessageEvent
import app.messaging.SendingMessage

/**
 * Emits the cached message with the given id as a message being sent.
 */
internal suspend fun MessageRepo.showSendingMessage(mid: Long) {
    // If the id is not in the cache, nothing is emitted.
    val uiDbMess = messUsc.findConversation(mid) ?: return

    sendEvent(MessageEvent.SendingMessage(SendingMessage(mid, 0L, uiDbMess)))
}
