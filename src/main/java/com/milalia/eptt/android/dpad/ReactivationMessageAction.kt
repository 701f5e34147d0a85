/*
 * Callback that passes one fixed message to the activity's handleReactivation each time it is
 * invoked.
 */
package com.milalia.eptt.android.dpad

internal class ReactivationMessageAction(
    private val activity: DpadPttActivity,
    private val message: String
) : () -> Unit {
    override fun invoke() {
        activity.handleReactivation(message)
    }
}
