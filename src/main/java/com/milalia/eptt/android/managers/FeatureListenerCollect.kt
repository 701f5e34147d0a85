package com.milalia.eptt.android.managers

import com.milalia.eptt.jcommon.Debugger
import app.navigation.MessageIconViewModel

/**
 * This function observes feature support events from the ESChat event listener
 */
suspend fun MessageIconViewModel.collectFeatureEvents() {
    Debugger.i("EVL", "collect FML")
    // Suspends until the event flow ends. Each event goes to FeatureEventCollector.
    eventListener.events.collect(FeatureEventCollector(this))
}
