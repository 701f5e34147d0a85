package com.milalia.eptt.android

/**
 * Used by [PttActivity.checkForReactivation]. Clears the pending activation code and resets the activation state
 * of the [activity].
 */
class ResetActivationAction(private val activity: PttActivity) : () -> Unit {
    override fun invoke() {
        // The pending code is cleared before resetting, and the reset requests no new session.
        activity.initViewModel.setPendingIntentCode(null)
        activity.doCancelReactivation(false)
    }
}
