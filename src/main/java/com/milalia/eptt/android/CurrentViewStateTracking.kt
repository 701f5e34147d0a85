package com.milalia.eptt.android

import com.milalia.eptt.android.util.SnackBarUtil.SnackBarEvent

/**
 * Sends a Reshow event using snackBarAnchor as it stands when this runs.
 */
suspend fun PttActivity.trackCurrentViewStateSuspended() {
    snackBarUtil.processSnackBarEvent(SnackBarEvent.Reshow(snackBarAnchor))
}
