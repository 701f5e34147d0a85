/*
 * Turns messaging-manager events from a flow into view-model actions. Each event is logged, then
 * matched by subtype and turned into a MessageListEvent send, a pause, a failure report, a
 * mark-all-as-read call or an error report. Most branches launch a coroutine on the view model, so
 * emit does not wait for that work to finish. The error branch calls the view model directly
 * instead. Subtypes with no branch are dropped.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.sdklisteners.event.MessageManagerEvent
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.core.common.MessagingResult
import com.milalia.eptt.core.common.MessagingTransactionType
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.messaging.MessageDelivery
import app.messaging.MessageListEvent

class MessageEventCollector(val viewModel: MessageListViewModel) : FlowCollector<MessageManagerEvent> {

    /**
     * The flow calls this once per event, and the when below picks the handling from the event's
     * runtime subtype.
     */
    override suspend fun emit(event: MessageManagerEvent) {

        Debugger.i("MESSAGELVM", "onMessageManagerEvent event=" + event.name)
        when (event) {
            is MessageManagerEvent.ResultEvent -> {

                val transactionType = event.transactionType
                val result = event.result
                Debugger.i("MESSAGELVM", "MessageListViewModel: new transaction succeed")
                // Only MARK_ALL_AS_READ leads to view-model work. DELETE_ALL and every other
                // transaction type are only logged, whatever their result.
                when (transactionType) {
                    MessagingTransactionType.MARK_ALL_AS_READ -> {
                        Debugger.i("MESSAGELVM", "MessageListViewModel : mark all as read transaction ")
                        if (result == MessagingResult.SUCCESS) {
                            Debugger.i("MESSAGELVM", "Success  marking as read : ")
                            // Both steps run in one coroutine on the main dispatcher, so the Pause
                            // event is sent before markAllAsReadEvent is called. A result other
                            // than SUCCESS sends nothing.
                            viewModel.launch(viewModel.dispatcher.mainDispatcher()) {
                                viewModel.sendMessageListEvent(MessageListEvent.Pause.instance)
                                viewModel.markAllAsReadEvent()
                            }
                        } else {
                            Debugger.i("MESSAGELVM", "Failed to  mark all as read")

                        }
                    }
                    MessagingTransactionType.DELETE_ALL -> Debugger.i("MESSAGELVM", "delete all")
                    else -> Debugger.i("MESSAGELVM", " transaction type=$transactionType result=$result")
                }
            }

            is MessageManagerEvent.SentMessageEvent -> {
                val result = event.result
                // Success only pauses the list. Any other result hands the whole event to
                // sendMessageFailed, so the view model can read its fields.
                if (result == MessagingResult.SUCCESS) {
                    Debugger.i("MESSAGELVM", "sentMessage success")
                    viewModel.launch { viewModel.sendPause() }
                } else {
                    Debugger.i("MESSAGELVM", "sentMessage failure" + " result=" + MessagingResult.getName(result))
                    viewModel.launch { viewModel.sendMessageFailed(event) }
                }
            }
            is MessageManagerEvent.MessageUpdateEvent -> {
                Debugger.i("MESSAGELVM", "messageUpdate : message status update")
                val message = event.message
                viewModel.launch {
                    viewModel.sendMessageListEvent(MessageListEvent.MessageUpdated(message))
                }
            }
            is MessageManagerEvent.MessageDeliveryStatusUpdateEvent -> {
                Debugger.i("MESSAGELVM", "messageDeliveryStatusUpdate : message status update")

                // Copies the event's context id, message id and its total, received and opened
                // counts into one MessageDelivery for the list.
                viewModel.launch {
                    viewModel.sendMessageListEvent(MessageListEvent.MessageDelivered(MessageDelivery(
                            event.contextId,
                            event.mid,
                            event.total,
                            event.received,
                            event.opened)))
                }
            }
            is MessageManagerEvent.ContextDeletedEvent -> {
                viewModel.launch { viewModel.sendMessageListEvent(MessageListEvent.ContextDeleted(event.contextId)) }
            }
            is MessageManagerEvent.MessageListUpdateEvent -> {
                Debugger.i("MESSAGELVM", "MessageListUpdate " + " totalCount " + event.totalCount +
                        "  newMessage count = " + event.newMessageCount +
                        " unOpenedCount " + event.unopenedCount)
                // New messages take precedence over the empty check. For example, newMessageCount
                // 2 with totalCount 0 sends Pause, newMessageCount 0 with totalCount 0 sends
                // Resume, and newMessageCount 0 with totalCount 5 sends nothing.
                if (event.newMessageCount > 0) {
                    viewModel.launch { viewModel.sendMessageListEvent(MessageListEvent.Pause.instance) }
                } else if (event.totalCount == 0) {
                    viewModel.launch { viewModel.sendMessageListEvent(MessageListEvent.Resume.instance) }
                }
            }
            is MessageManagerEvent.ErrorEvent -> {
                val errorCode = event.error
                val extra = event.extra
                Debugger.i("MESSAGELVM", "message error=" + ErrorCode.getName(errorCode) + " extra=" + extra)
                // This call is not launched, so the error reaches the view model before emit
                // returns.
                viewModel.error(errorCode)
            }
            // Context thread updates and delivery status events do not change the list.
            else -> {}

        }
    }
}
