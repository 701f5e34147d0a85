/*
 * Turns each event on a flow into a call on the MessageManager's listener, wrapping the event's
 * fields in the matching message type. Every value is cast to MessageManagerEvent without a check.
 * The listener is read again for each event, and when it is null the event is dropped without
 * notice. Error events are only logged.
 */
package com.milalia.eptt.android.messaging

import com.milalia.eptt.android.sdklisteners.event.MessageManagerEvent
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector
import app.messaging.MessageChanged
import app.messaging.MessageDelivery
import app.messaging.MessageManager
import app.messaging.MessageSent
import app.messaging.NewMessage

internal class EventCollector<T>(private val repo: MessageManager) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException if the flow emits anything that is not a
        // MessageManagerEvent.
        when (val event = value as MessageManagerEvent) {
            is MessageManagerEvent.SentMessageEvent -> {
                repo.listener?.onMessageSent(
                    MessageSent(
                        event.contextId,
                        event.tmpId,
                        event.messageId,
                        event.result
                    )
                )
            }
            is MessageManagerEvent.ContextThreadUpdateEvent -> {
                // A null or empty id list produces no callback, so the listener hears only about
                // thread updates that bring new message ids.
                if (event.newMessageIds?.isNotEmpty() == true) {
                    repo.listener?.onNewMessage(
                        NewMessage(
                            event.contextId,
                            event.newMessageIds
                        )
                    )
                }
            }
            is MessageManagerEvent.MessageUpdateEvent -> {
                repo.listener?.onMessageUpdate(
                    MessageChanged(
                        event.message
                    )
                )
            }
            is MessageManagerEvent.MessageDeliveryStatusUpdateEvent -> {
                repo.listener?.onMessageDelivery(
                    MessageDelivery(
                        event.contextId,
                        event.mid,
                        event.total,
                        event.received,
                        event.opened
                    )
                )
            }
            is MessageManagerEvent.ErrorEvent -> {
                // Errors are written to the log under tag MDR and are not passed to the listener.
                Debugger.e("MDR", "${event.error} ${event.extra}")
            }
            // The other events have no listener callback.
            else -> {}
        }
    }
}
