/*
 * Consumes message-list events from the actor's channel in arrival order, applies each one to the
 * view model and then republishes the list. Updates and delivery receipts are applied from their
 * payloads, Pause emits metadata, Resume purges the list, and ContextDeleted drops one context by
 * id. The loop ends when the channel closes or a handler throws.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.channels.ActorScope
import app.messaging.MessageListEvent
import app.util.CommonUtils

suspend fun MessageListViewModel.conversationListActor(scope: ActorScope<MessageListEvent>) {
    // A channel that is already closed for receiving yields nothing, so the actor returns without
    // consuming it.
    if (scope.isClosedForReceive) {
        Debugger.i("MESSAGELVM", "conversationListActor closed not taking in any events")
        return
    }
    val connection = scope.channel
    var cause: Throwable? = null
    try {
        for (e in connection) {
            when (e) {
                is MessageListEvent.MessageUpdated -> {
                    updateMessageData(e.update)
                    Debugger.i("MESSAGELVM", "messListActor : done with MessageUpdate")
                }
                is MessageListEvent.MessageDelivered -> {
                    updateMessageDeliveryStatus(e.delivery)
                    Debugger.i("MESSAGELVM", "messListActor : done with message delivery event")
                }
                is MessageListEvent.Pause -> {
                    Debugger.i("MESSAGELVM", "update in MessListUpdate in MessLstVm")
                    emitMessageMetaData()
                }
                is MessageListEvent.Resume -> {
                    Debugger.i("MESSAGELVM", "update in ResetMessageList in MessLstVm")
                    cleanUpMessageList()
                }
                is MessageListEvent.ContextDeleted -> {
                    contextDeleted(e.contextId)
                }
            }
            // This runs after every event type, so each handled event is followed by exactly one
            // publish.
            publishMessageList()
        }
    } catch (t: Throwable) {
        // The failure is kept so the finally block can hand it on, then rethrown so the actor
        // itself still fails.
        cause = t
        throw t
    } finally {
        // Releases the channel, handing on the failure if the loop ended with one
        CommonUtils.consumeQueued(connection, cause)
    }
}
