/*
 * Collects the manager's eschatListener events into an AppOrientationEventCollector bound to this
 * manager.
 */
package com.milalia.eptt.android.managers

import com.milalia.eptt.jcommon.Debugger

suspend fun AppOrientationManager.collectOrientationEvents() {
    Debugger.i("EVL", "collect AOM onStarted")
    eschatListener.events.collect(AppOrientationEventCollector(this))
}
