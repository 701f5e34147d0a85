package com.milalia.eptt.android.util.ext

/** Which emergency control the in-call screen offers for the current call. */
enum class ShowEmergencyControlEnum { NONE, CANCEL, ACK }
