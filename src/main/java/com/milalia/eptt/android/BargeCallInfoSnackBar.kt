package com.milalia.eptt.android

import app.callevent.CallEndedEvent
import app.layout.AppUtils
import app.util.CommonUtils
import com.milalia.eptt.android.util.SnackBarUtil

/** Shows the snack bar for the barge call info state, based on the [PttActivity]'s event. */
internal suspend fun PttActivity.showBargeCallInfoSnackBar(event: CallEndedEvent) {
    // Unlike the error variant, the text comes from the ended state, call type and reason; the
    // name is null without a call.
    snackBarUtil.processSnackBarEvent(
        SnackBarUtil.SnackBarEvent.ShowBargeCallEnd(
            snackBarAnchor,
            CommonUtils.getCallErrorMessage(this@showBargeCallInfoSnackBar, event.ended, event.groupCall, event.reason),
            event.call?.let { AppUtils.getCallDisplayName(it, this@showBargeCallInfoSnackBar) },
            event.sendMessage,
            event
        )
    )
}
