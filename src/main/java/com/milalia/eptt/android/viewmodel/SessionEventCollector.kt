/*
 * Feeds each event from the view model's event flow into InitViewModel. Session state events
 * update sessionState and the state mapping, and STOPPED also lets a waiting intentCode start the
 * core. Configuration events mark rxConfigReceived and may force refreshState, depending on the
 * current InitState and whether a username or intentCode exists.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.SessionState
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector

class SessionEventCollector<T>(private val viewModel: InitViewModel) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // value is cast to ESChatEvent, and event types other than the two handled below have no
        // effect.
        when (val event = value as ESChatEvent) {
            is ESChatEvent.SessionStateEvent -> {
                viewModel.sessionState = event.state
                viewModel.handleSessionStateChange(viewModel.sessionState)
                // The mapping for STOPPED is posted before startAfterStop may start the waiting
                // intentCode.
                if (event.state == SessionState.STOPPED) {
                    viewModel.startAfterStop()
                }
            }
            is ESChatEvent.SetConfigEvent -> {
                val configuration = event.configuration
                Debugger.s("IVM", "onSdkConfigurationChanged: code=${viewModel.getCoreCode()} intentCode=${viewModel.intentCode} config=${configuration} is=${viewModel.stateLiveData.value?.state} rxCfg=${viewModel.rxConfigReceived}")
                // Set before refreshState so that a "not activated" result there can set isActive.
                viewModel.rxConfigReceived = true
                if (configuration != null) {
                    // ACTIVATING, REGISTERED, FAILED and a null state skip the refresh.
                    when (viewModel.stateLiveData.value?.state) {
                        InitViewModel.InitState.State.CREATING_KEYSTORE,
                        InitViewModel.InitState.State.INITIALIZING,
                        InitViewModel.InitState.State.HAS_CONSENT,
                        InitViewModel.InitState.State.INACTIVE,
                        InitViewModel.InitState.State.CORE_STOPPED,
                        -> {
                            // We are ready to activate
                            if (viewModel.getCoreCode() != "UNKNOWN") {
                                // Needs a username from the bound core, since getCoreCode()
                                // returns "UNKNOWN" otherwise.
                                viewModel.refreshState(true)
                            }
                        }
                        else -> {
                            // ignore
                        }
                    }
                } else {
                    // No configuration yet, but a code was given
                    if (viewModel.intentCode != null) {
                        viewModel.refreshState(true)
                    }
                }
            }
        }
    }
}
