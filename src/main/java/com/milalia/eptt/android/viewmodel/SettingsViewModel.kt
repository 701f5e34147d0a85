/*
 * Keeps the current Configuration in configurationLiveData. It loads the configuration from
 * CoreFacade at construction, then replaces it on each SetConfigEvent from the listener's event
 * stream until onCleared cancels that collection.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import app.observers.BaseViewModel
import app.call3.CoreFacade

internal class SettingsViewModel(
        private val common: CoreFacade,
        private val eschatEventListener: ESChatEventListener)
    : BaseViewModel(), CoroutineScope {

    val configurationLiveData = MutableLiveData<Configuration?>()

    private var collectJob: Job? = null

    /**
     * Each access builds a new Job, so every launch gets its own parent, and only collectJob can
     * cancel the event collection.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    init {
        loadConfiguration()
        if (collectJob == null) {
            collectJob = launch {
                Debugger.i("EVL", "collect SVM onStarted")
                // collect suspends for as long as the stream runs, so this job lasts until it is
                // cancelled.
                eschatEventListener.events.collect {
                    onEvent(it)
                }
            }
        }
    }

    override fun onCleared() {
        collectJob?.cancel()
        collectJob = null
    }

    /**
     * Posts only a non-null result, so a null leaves the last value in place. postValue allows
     * calls from any thread.
     */
    fun loadConfiguration() {
        common.getConfiguration()?.let {
            configurationLiveData.postValue(it)
        }
    }

    private fun onEvent(event: ESChatEvent) {
        when (event) {
            is ESChatEvent.SetConfigEvent -> {
                val uiConfig = event.configuration
                configurationLiveData.postValue(uiConfig)
            }
            else -> {
                // other event types uninteresting for settings view model
            }
        }
    }
}
