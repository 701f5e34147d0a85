package com.milalia.eptt.android

import android.widget.Toast
import app.callevent.CallEndedEvent
import util.showToast
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.viewState.ViewState
import com.syscom.eptt.android.R
import com.milalia.eptt.android.util.messaging.ComposeRequest

/**
 * Opens the compose view for the participant of the call specified by [event],
 * or shows a toast when no contact entry is found for it.
 */
internal fun PttActivity.sendMessageToAlertCallee(event: CallEndedEvent) {
    // Navigation sits inside also, so it runs only when a single participant exists and has a
    // contact entry.
    val recipient = event.getSingleParticipant()?.let {
        contactListUseCase.getEntryByUid(it.userId)?.also { entry ->
            orientationManager.showState(ViewState.ComposeViewState.INSTANCE,
                true,
                messageViewModel.setMessagingContacts(ComposeRequest(MessagingDestination.CONTACT_LIST, arrayListOf(entry))))
        }
    }

    // Null covers both no single participant and an unknown uid.
    if (recipient == null) {
        showToast(getString(R.string.invalid_recipient), Toast.LENGTH_SHORT)
    }
}
