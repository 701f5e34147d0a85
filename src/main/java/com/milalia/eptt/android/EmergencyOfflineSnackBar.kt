package com.milalia.eptt.android

import com.milalia.eptt.android.util.SnackBarUtil

/**
 * Shows the network offline snackbar; the network state passed depends on [emergency].
 */
internal suspend fun PttActivity.showEmergencyOfflineSnackBar(emergency: Boolean) {
    // Passes a fixed network state: 13 when emergency, otherwise 11; the message is empty.
    snackbarUtil.processSnackBarEvent(SnackBarUtil.SnackBarEvent.ShowNetworkOfflineSnackBar(
        null,
        view = snackbarAnchor,
        sessionState = if (emergency) 13 else 11,
        extra = ""
    ))
}
