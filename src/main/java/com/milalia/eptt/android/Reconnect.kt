package com.milalia.eptt.android

internal fun reconnect() {
    // Does nothing if the service is unbound or any link in the session chain is null.
    if (ESChatServiceConnection.bound) {
        ESChatServiceConnection.coreManager?.coreServiceManager?.coreSession?.stateMachine?.let {
            it.eventQueue.enqueue(it.ReconnectEvent())
        }
    }
}
