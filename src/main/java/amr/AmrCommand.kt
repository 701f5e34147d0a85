package amr

import app.audio3.CallInfo

/**
 * The stages of an emergency recording (AMR) that the activity shows in its snackbar: the
 * recording starts and completes, its delivery starts and completes, or it is cancelled.
 */
sealed class AmrCommand {
    object RecordStarted : AmrCommand()
    class RecordComplete(val call: CallInfo?) : AmrCommand()
    class BurstDeliveryStarted(val call: CallInfo) : AmrCommand()
    class BurstDeliveryComplete(val call: CallInfo?) : AmrCommand()
    object BurstCanceled : AmrCommand()
}
