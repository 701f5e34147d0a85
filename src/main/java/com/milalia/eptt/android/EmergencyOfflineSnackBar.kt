package com.milalia.eptt.android

import com.milalia.eptt.android.util.SnackBarUtil

/**
 * Shows the network offline snackbar; the network state passed depends on [emergency].
 */
internal suspend fun PttActivity.showEmergencyOfflineSnackBar(emergency: Boolean) {
    // Passes a fixed network state: 13 when emergency, otherwise 11; the message is empty.
    snackBarUtil.processSnackBarEvent(SnackBarUtil.SnackBarEvent.NetworkOfflineEvent(
        null,
        anchorView = snackBarAnchor,
        networkState = if (emergency) 13 else 11,
        ""
    ))
}
