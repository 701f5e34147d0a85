package actions

import app.callevent.CallEndedEvent

/**
 * What the buttons of the error dialogs and the snackbars ask the activity to do.
 */
interface DialogActionListener {
    /** Sign out and stop ("Quit" of the fatal-error dialog). */
    fun quitApp()

    /** Stop the service and end the process. */
    fun killApp()

    /** Open the email support screen. */
    fun navigateToEmailSupport()

    /** Connect to the server again (the offline snackbar's action). */
    fun reconnect()

    /** Offer a message to the parties of a call that has just ended. */
    fun onSendMessageClicked(event: CallEndedEvent)
}
