/*
 * Collects SDK events and reacts only to configuration events: it applies their feature keys to
 * the view model, then posts the configuration, even when it is null.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ConfigEventHandler(private val model: ContactListViewModel) : FlowCollector<ESChatEvent> {
    override suspend fun emit(value: ESChatEvent) {
        if (value is ESChatEvent.SetConfigEvent) {
            value.configuration?.featureKeys?.let { keys ->
                model.applyFeatureKeys(keys)
            }
            model.configuration.postValue(value.configuration)
        }
    }
}
