package com.milalia.eptt.android

import com.milalia.eptt.android.service.ESChatCall

/**
 * Invoking this forwards the call to the activity's acceptIncomingCall, bound at construction.
 */
internal class IncomingCallHandler(private val activity: PttActivity) :
    (ESChatCall) -> Unit by activity::acceptIncomingCall
