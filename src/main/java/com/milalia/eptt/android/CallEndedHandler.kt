/*
 * Forwards each call-ended event to the activity's onSendMessageClicked as a function.
 */
package com.milalia.eptt.android

import app.callevent.CallEndedEvent

internal class CallEndedHandler(private val activity: PttActivity) :
    (CallEndedEvent) -> Unit by activity::onSendMessageClicked
