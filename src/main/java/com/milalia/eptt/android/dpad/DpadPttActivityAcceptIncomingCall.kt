package com.milalia.eptt.android.dpad

import com.milalia.eptt.android.service.ESChatCall

internal class DpadPttActivityAcceptIncomingCall(private val receiver: DpadPttActivity) : (ESChatCall) -> Unit {
    override fun invoke(call: ESChatCall) {
        // Lets a callback accept the incoming call through the activity it holds.
        receiver.acceptIncomingCall(call = call)
    }
}
