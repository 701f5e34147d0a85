/*
 * Wraps the activity's onSendMessageClicked as a function object, passing each call-ended event
 * through unchanged.
 */
package com.milalia.eptt.android.dpad

import app.callevent.CallEndedEvent

internal class DpadPttActivitySendMessageClicked(private val receiver: DpadPttActivity) : (CallEndedEvent) -> Unit {
    override fun invoke(event: CallEndedEvent) {
        receiver.onSendMessageClicked(event)
    }
}
