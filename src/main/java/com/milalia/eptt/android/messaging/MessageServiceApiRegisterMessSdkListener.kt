package com.milalia.eptt.android.messaging

import app.messaging.MessageManager

/**
 * Collects the SDK message events and forwards them to the message listener.
 */
internal suspend fun registerMessSdkListener(repo: MessageManager) {
    // Suspends until the event flow completes. Events are handled one at a time, in order.
    repo.eventListener.events().collect(EventCollector(repo), )
}
