/*
 * Hides the snack bar by sending Hide through the activity's snackbarUtil.
 */
package com.milalia.eptt.android

import com.milalia.eptt.android.util.SnackBarUtil

internal suspend fun PttActivity.hideSnackBarOnSessionState() {
    snackbarUtil.processSnackBarEvent(SnackBarUtil.SnackBarEvent.Hide)
}
