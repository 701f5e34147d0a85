/*
 * Shows the emergency retry snack bar, anchored to the activity's snackbarAnchor view.
 */
package com.milalia.eptt.android

import com.milalia.eptt.android.util.SnackBarUtil

internal suspend fun PttActivity.requestEmergencyRetry() {
    snackbarUtil.processSnackBarEvent(
        SnackBarUtil.SnackBarEvent.ShowEmergencyRetrySnackBar(snackbarAnchor)
    )
}
