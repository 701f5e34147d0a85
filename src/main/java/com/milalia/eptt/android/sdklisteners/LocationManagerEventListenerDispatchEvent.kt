package com.milalia.eptt.android.sdklisteners

import com.milalia.eptt.android.sdklisteners.event.LocationManagerEvent
import kotlinx.coroutines.launch

// Extension function on LocationManagerEventListener
fun LocationManagerEventListener.dispatchEvent(newEvent: LocationManagerEvent) {
    // Emits the event from a coroutine on the listener's scope
    launch {
        // Runs in its own coroutine so the caller returns without waiting on collectors.
        eventFlow.emit(newEvent)
    }
}
