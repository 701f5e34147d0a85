package com.milalia.eptt.android

import app.callevent.CallEndedEvent
import com.milalia.eptt.android.util.SnackBarUtil
import com.syscom.eptt.android.R

/** Shows the snack bar for the barge call ended error state, based on [PttActivity]'s [event]. */
internal suspend fun PttActivity.showBargeCallErrorSnackBar(event: CallEndedEvent) {
    // The inner text depends on whether a call is still active; the display name is null when the
    // event has no call.
    snackbarUtil.processSnackBarEvent(
        SnackBarUtil.SnackBarEvent.ShowCallEndSnackBar(
            snackbarAnchor,
            getString(R.string.cer_ui_msg, getString(if (callManagerUseCase.hasActiveCall()) R.string.cerListenOnly else R.string.no_active_call_channel), event.reason),
            event.call?.title,
            event.sendMessage,
            event
        )
    )
}
