/*
 * Asks the bound service's core manager to reconnect, and does nothing while unbound.
 */
package com.milalia.eptt.android

internal fun reconnect() {
    if (ESChatServiceConnection.bound) {
        ESChatServiceConnection.coreManager?.service?.coreManager?.reconnect()
    }
}
