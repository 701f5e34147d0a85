/*
 * Copies the delivery counters from a MessageDelivery onto the first cached message with the same
 * mid, changing that object in place; an unknown mid is only logged.
 */
package com.milalia.eptt.android.messaging

import com.milalia.eptt.jcommon.Debugger
import app.messaging.MessageDelivery

internal suspend fun MessageRepo.updateMessageDeliveryStatus(delivery: MessageDelivery){
    val currentMessage = messages.firstOrNull { it.mid == delivery.mid }
    if (currentMessage != null) {
        val messIndex = messages.indexOf(currentMessage)
        /* update the counters of the old message in place */
        currentMessage.total = delivery.total
        currentMessage.received = delivery.received
        currentMessage.opened = delivery.opened
        if (messIndex > -1 && messIndex < messages.size) {
            messages[messIndex] = currentMessage
            Debugger.i(
                "MESSREPO",
                "updateMessageDeliveryStatus : messIndex=$messIndex upDatedMessTotal=${currentMessage.total} upDatedMessReceived=${currentMessage.received} upDateMessOpened=${currentMessage.opened}"
            )
        }
    } else {
        Debugger.i("MESSREPO", "updateMessageDeliveryStatus : message is null")
    }
}
