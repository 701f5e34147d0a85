package com.milalia.eptt.android

import app.call3.CoreFacade
import com.milalia.eptt.android.util.SnackBarUtil

internal suspend fun PttActivity.showSessionOfflineSnackBar() {
    // Network state comes from CoreFacade, not a fixed code as in emergency.
    snackBarUtil.processSnackBarEvent(SnackBarUtil.SnackBarEvent.NetworkOfflineEvent(null, anchorView = snackBarAnchor, networkState = CoreFacade.currentState(commonUseCase), ""))
}
