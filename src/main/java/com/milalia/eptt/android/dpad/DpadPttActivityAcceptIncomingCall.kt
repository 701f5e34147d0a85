/*
 * Wraps the activity's acceptIncomingCall as a plain function, forwarding each CallInfo to it
 * unchanged.
 */
package com.milalia.eptt.android.dpad

import app.audio3.CallInfo

internal class DpadPttActivityAcceptIncomingCall(private val receiver: DpadPttActivity) : (CallInfo) -> Unit {
    override fun invoke(call: CallInfo) {
        receiver.acceptIncomingCall(call = call)
    }
}
