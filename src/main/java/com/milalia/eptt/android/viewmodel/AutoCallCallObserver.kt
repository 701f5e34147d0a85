/*
 * Clears autoCallTester whenever any call ends, undoing what the call manager observer sets; other
 * call events are ignored.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.sdklisteners.event.CallEvent

internal suspend fun AutoCallViewModel.observeCallEvents() {
    callEventListener.eventFlow.collect { evt ->
        when (evt) {
            is CallEvent.CallEndedEvent -> {
                autoCallTester = null
            }
            else -> {
                /* no-op */
            }
        }
    }
}
