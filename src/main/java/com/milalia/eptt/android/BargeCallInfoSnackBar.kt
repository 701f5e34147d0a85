package com.milalia.eptt.android

import app.callevent.CallEndedEvent
import app.util.CommonUtils
import com.milalia.eptt.android.util.SnackBarUtil

/** Shows the snack bar for the barge call info state, based on the [PttActivity]'s event. */
internal suspend fun PttActivity.showBargeCallInfoSnackBar(event: CallEndedEvent) {
    // Unlike the error variant, the text comes from the ended state, call type and reason; the
    // name is null without a call.
    snackbarUtil.processSnackBarEvent(
        SnackBarUtil.SnackBarEvent.ShowCallEndSnackBar(
            snackbarAnchor,
            CommonUtils.getCallErrorMessage(this@showBargeCallInfoSnackBar, event.mobileOriginated, event.groupCall, event.reason),
            event.call?.title,
            event.sendMessage,
            event
        )
    )
}
