/*
 * Forwards each incoming CallInfo to the activity's acceptIncomingCall as a function.
 */
package com.milalia.eptt.android

import app.audio3.CallInfo

internal class IncomingCallHandler(private val activity: PttActivity) :
    (CallInfo) -> Unit by activity::acceptIncomingCall
