/*
 * Callback that clears the reactivation data, then sets the activity's reactivating flag to false.
 */
package com.milalia.eptt.android.dpad

internal class ReactivationResetAction(
    private val activity: DpadPttActivity
) : () -> Unit {
    override fun invoke() {
        activity.initViewModel.setReactivationData(null)
        activity.setReactivating(false)
    }
}
