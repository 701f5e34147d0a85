/*
 * Collects this manager's message events into a NewMessageIconEventCollector;
 * FeatureEventCollector launches this.
 */
package com.milalia.eptt.android.managers

import app.navigation.MessageIconManager

suspend fun MessageIconManager.collectNewMessageIcons() {
    val messageFlow = messageManagerListener.events()
    messageFlow.collect(
        NewMessageIconEventCollector(
            this
        )
    )
}
