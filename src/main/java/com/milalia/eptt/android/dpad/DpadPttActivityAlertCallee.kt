/*
 * Reacts to a call-ended event by opening the message compose screen, addressed to the call's
 * single participant as found in the contact list.
 */
package com.milalia.eptt.android.dpad

import com.milalia.eptt.android.navigation.ESChatScreen
import app.callevent.CallEndedEvent
import com.milalia.eptt.android.util.messaging.ComposeRequest
import com.milalia.eptt.android.util.messaging.MessagingDestination

internal class DpadPttActivityAlertCallee(private val receiver: DpadPttActivity) : (CallEndedEvent) -> Unit {
    override fun invoke(event: CallEndedEvent) {
        // If the event has no single participant, or that user id has no contact-list entry, the
        // null chain stops and nothing is set or navigated.
        event.getSingleParticipant()?.let { contact ->
            receiver.contactListUseCase.getEntryByUid(contact.userId)
        }?.let { cl_entry ->
            receiver.messageViewModel.setMessagingContacts(ComposeRequest(MessagingDestination.CONTACT_LIST, arrayListOf(cl_entry)))
            receiver.navigation.navigateTo(ESChatScreen.Compose)
        }
    }
}
