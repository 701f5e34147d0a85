package com.milalia.eptt.android

import com.milalia.eptt.android.util.SnackBarUtil.SnackBarEvent

/**
 * The event's first argument is passed as null, and the snackbar anchors at snackbarAnchor.
 */
suspend fun PttActivity.showNetworkOfflineSnackBarSuspended(text: Int, code: String) {
    snackbarUtil.processSnackBarEvent(
        SnackBarEvent.ShowNetworkOfflineSnackBar(null, snackbarAnchor, text, code)
    )
}
