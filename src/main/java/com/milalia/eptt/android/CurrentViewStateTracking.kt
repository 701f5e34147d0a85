package com.milalia.eptt.android

import com.milalia.eptt.android.util.SnackBarUtil.SnackBarEvent

/**
 * Sends a Reshow event using snackbarAnchor as it stands when this runs.
 */
suspend fun PttActivity.trackCurrentViewStateSuspended() {
    snackbarUtil.processSnackBarEvent(SnackBarEvent.ReshowSnackBar(snackbarAnchor))
}
