package com.milalia.eptt.android

/**
 * Used by [PttActivity.checkForReactivation]. Performs the reactivation on the [activity]
 * with the given [message].
 */
class ReactivationAction(
    private val activity: PttActivity,
    private val message: String
) : () -> Unit {
    /**
     * Delegates to the activity; the message is passed through unchanged.
     */
    override fun invoke() {
        activity.doReactivation(message)
    }
}
