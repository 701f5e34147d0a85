/*
 * Turns Amr commands into snackbar events on the activity and logs each one under the "PTT" tag.
 * Record start, record completion and burst delivery start each show an Amr snackbar at
 * snackbarAnchor with a message for that stage. Burst completion or cancellation resets the Amr
 * state and hides the snackbar. Any other command kind does nothing.
 */
package com.milalia.eptt.android

import amr.AmrCommand
import com.milalia.eptt.android.util.SnackBarUtil.SnackBarEvent
import com.milalia.eptt.android.util.SnackBarUtil.SnackBarType
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R

internal suspend fun PttActivity.processAmrCommand(command: AmrCommand) {
    when (command) {

        is AmrCommand.RecordStarted -> {
            Debugger.i("PTT", "AmrEmergencyRecordStarted")
            snackbarUtil.processSnackBarEvent(
                SnackBarEvent.ShowAmrSnackBar(snackbarAnchor, getString(R.string.emergency_call_progress))
            )
        }

        is AmrCommand.RecordComplete -> {
            Debugger.i("PTT", "AmrEmergencyRecordComplete call=" + command.call)
            snackbarUtil.processSnackBarEvent(
                SnackBarEvent.ShowAmrSnackBar(snackbarAnchor, getString(R.string.emergency_record_complete))
            )
        }

        is AmrCommand.BurstDeliveryStarted -> {
            Debugger.i("PTT", "AmrEmergencyBurstDeliveryStarted call=" + command.call)
            snackbarUtil.processSnackBarEvent(
                SnackBarEvent.ShowAmrSnackBar(snackbarAnchor, getString(R.string.emergency_transmitting))
            )
        }

        is AmrCommand.BurstDeliveryComplete -> {
            Debugger.i("PTT", "AmrEmergencyBurstDeliveryComplete call=" + command.call)
            // The snackbar is cleared only while an Amr snackbar is on screen, so a snackbar of
            // any other type stays up.
            if (snackbarUtil.snackBarData.snackBarType is SnackBarType.Amr) {
                snackbarUtil.processSnackBarEvent(SnackBarEvent.ResetAmrState)
                snackbarUtil.processSnackBarEvent(SnackBarEvent.Hide)
            }
        }

        is AmrCommand.BurstCanceled -> {
            Debugger.i("PTT", "AmrEmergencyBurstCanceled")
            // Uses the same guard as burst completion: it resets the Amr state, then hides, and
            // only when an Amr snackbar is showing.
            if (snackbarUtil.snackBarData.snackBarType is SnackBarType.Amr) {
                snackbarUtil.processSnackBarEvent(SnackBarEvent.ResetAmrState)
                snackbarUtil.processSnackBarEvent(SnackBarEvent.Hide)
            }
        }

        else -> { /* No-op */ }

    }
}
