/*
 * Recomputes the screen orientation whenever the SDK sends a SetConfigEvent: the manager's
 * configured orientation is validated, converted to a mask, logged, and passed to the manager's
 * listener through onPositionSelected; every other event is ignored.
 */
package com.milalia.eptt.android.managers

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector

class AppOrientationEventCollector<T : ESChatEvent>(
    private val manager: AppOrientationManager
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if (value is ESChatEvent.SetConfigEvent) {
            val allowed = manager.getConfiguredOrientation()
            // The orientation is validated before it is turned into a mask, so the mask is built
            // from the validated value and the raw one is only logged.
            val valid = manager.validateOrientation(allowed)
            val orientation = manager.computeOrientationMask(valid)
            Debugger.i(
                "AOM",
                "onSdkConfigurationChanged allowedScreenOrientations=$allowed -> orientation=$orientation"
            )
            manager.listener.onPositionSelected(orientation)
        }
    }
}
