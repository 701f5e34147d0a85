/*
 * Turns feature-support events into UI updates on a MessageIconViewModel. Feature code 0 is
 * handled as messaging and 1 as map, and readiness for each comes from the view model's
 * commonUseCase. When a featureListener is registered, it receives a FeatureSupport for either
 * known code. For messaging, the code either starts collecting new-message icons once or sets the
 * icon state.
 */
package com.milalia.eptt.android.managers

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import app.navigation.MessageIconViewModel
import app.navigation.FeatureSupport
import app.state.IconState

class FeatureEventCollector<T : ESChatEvent>(val listener: MessageIconViewModel) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val event = value
        if (event is ESChatEvent.FeatureSupportedEvent) {
            val feature = event.feature
            val MESSAGING = Feature.MESSAGING
            val MAP = Feature.MAP
            Debugger.i("FML", "featureSupported : feature support for $feature")
            // Any code other than 0 or 1 gives false here and a null name below, so it causes no
            // listener call.
            val isReady = when (feature) {
                0 -> listener.commonUseCase.isFeatureReady()
                1 -> listener.commonUseCase.isMapEnabled()
                else -> false
            }
            val featureName = when (feature) {
                0 -> MESSAGING
                1 -> MAP
                else -> null
            }
            val featureListener = listener.featureListener
            // Without a registered featureListener the event is only logged, and the messaging
            // branch below does not run either.
            if (featureListener == null) {
                Debugger.w("FML", "featureSupported : feature listener not registered")
            } else {
                if (featureName == MESSAGING || featureName == MAP) {
                    featureListener.onFeatureSupportChanged(FeatureSupport(isReady, featureName!!))
                }
                if (featureName == MESSAGING && isReady) {
                    // The job check keeps repeated ready events from starting a second icon
                    // collection in the view model's scope.
                    if(listener.messageIconManager.job == null) {
                        listener.messageIconManager.job = listener.launch {
                            listener.messageIconManager.collectNewMessageIcons()
                        }
                    }
                } else if (featureName == MESSAGING && !isReady) {
                    listener.mutableState.value = IconState(true)
                }
            }
        }
    }
}
