/*
 * Shows the network offline snack bar at snackbarAnchor, with the session state read from
 * CoreFacade when called.
 */
package com.milalia.eptt.android

import app.call3.CoreFacade
import com.milalia.eptt.android.util.SnackBarUtil

internal suspend fun PttActivity.showSessionOfflineSnackBar() {
    snackbarUtil.processSnackBarEvent(SnackBarUtil.SnackBarEvent.ShowNetworkOfflineSnackBar(null, view = snackbarAnchor, sessionState = CoreFacade.sessionState(commonUseCase), extra = ""))
}
