package com.milalia.eptt.android

import com.milalia.eptt.android.util.SnackBarUtil.SnackBarEvent

/**
 * The event's first argument is passed as null, and the snackbar anchors at snackBarAnchor.
 */
suspend fun PttActivity.showNetworkOfflineSnackBarSuspended(text: Int, code: String) {
    snackBarUtil.processSnackBarEvent(
        SnackBarEvent.ShowNetworkOffline(null, snackBarAnchor, text, code)
    )
}
