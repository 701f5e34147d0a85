package com.milalia.eptt.android.managers

import listeners.NewMessageIconManager

/**
 * Suspends for the life of the message flow. FeatureEventCollector launches this as
 * messageIconManager.job.
 */
suspend fun NewMessageIconManager.collectNewMessageIcons() {
    val messageFlow = messageManagerListener.events
    messageFlow.collect(
        NewMessageIconEventCollector(
            this
        )
    )
}
