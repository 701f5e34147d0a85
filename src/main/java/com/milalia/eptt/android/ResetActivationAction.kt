package com.milalia.eptt.android

/**
 * Used by [PttActivity.checkForReactivation]. Clears the session id and resets the activation state
 * of the [activity].
 */
class ResetActivationAction(private val activity: PttActivity) : () -> Unit {
    override fun invoke() {
        // Cleared before resetting, and the reset is marked as not a new session.
        activity.initViewModel.sessionId = null
        activity.resetActivationState(newSession = false)
    }
}
