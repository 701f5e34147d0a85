/*
 * Queues the shared Pause event, which the actor answers by emitting metadata.
 */
package com.milalia.eptt.android.viewmodel

import app.messaging.MessageListEvent

suspend fun MessageListViewModel.sendPause() {
    sendMessageListEvent(MessageListEvent.Pause.instance)
}
