/*
 * Collects call manager events for the auto-call view model. A new call that is active becomes
 * autoCallTester, and each non-null tester state is posted to autoCallStateData; other events are
 * ignored.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent

internal suspend fun AutoCallViewModel.observeCallManagerEvents() {
    callManagerEventListener.events().collect { evt ->
        when (evt) {
            is CallManagerEvent.NewCallEvent -> {
                if (evt.call.isActiveCall()) {
                    autoCallTester = evt.call
                }
            }

            is CallManagerEvent.AutomatedCallTesterStateChangeEvent -> {
                evt.state?.let {
                    autoCallStateData.postValue(it)
                }
            }
            else -> {
                /* no-op */
            }
        }
    }
}
