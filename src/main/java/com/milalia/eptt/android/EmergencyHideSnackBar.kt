/*
 * Sends a Hide snack bar event through the activity's snackbarUtil.
 */
package com.milalia.eptt.android

import com.milalia.eptt.android.util.SnackBarUtil

internal suspend fun PttActivity.hideSnackBarOnEmergency() {
    snackbarUtil.processSnackBarEvent(SnackBarUtil.SnackBarEvent.Hide)
}
