/*
 * Closed set of events for the open conversation, so a when over MessageEvent can cover all six
 * cases without an else branch.
 */
package app.messaging

import app.privaren.KeyEventMetaData

/**
 * Events the message repository's actor handles for the open conversation.
 */
sealed class MessageEvent {
    data class MessDelivered(val delivery: MessageDelivery) : MessageEvent()

    data class MessUpdate(val message: KeyEventMetaData) : MessageEvent()

    data class MessSent(val tmpId: Long) : MessageEvent()

    data class NewMessages(val messages: List<KeyEventMetaData>) : MessageEvent()

    data class SendingMessage(val message: app.messaging.SendingMessage) : MessageEvent()

    /**
     * Reset carries no data, so one shared object serves every use.
     */
    object Reset : MessageEvent()
}
