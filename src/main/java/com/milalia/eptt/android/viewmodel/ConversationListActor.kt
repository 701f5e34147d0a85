package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.channels.ActorScope
import app.messaging.MessageEvent2
import app.util.CommonUtils

suspend fun MessageListViewModel.conversationListActor(scope: ActorScope<MessageEvent2>) {
    // A closed channel delivers no events, so return before entering the loop.
    if (scope.isClosedForReceive) {
        Debugger.i("MESSAGELVM", "conversationListActor closed not taking in any events")
        return
    }
    val connection = scope.channel
    var cause: Throwable? = null
    try {
        for (e in connection) {
            when (e) {
                is MessageEvent2.MessageUpdated -> {
                    updateMessageData(e.update)
                    Debugger.i("MESSAGELVM", "messListActor : done with MessageUpdate")
                }
                is MessageEvent2.MessageDelivered -> {
                    updateMessageDeliveryStatus(e.delivery)
                    Debugger.i("MESSAGELVM", "messListActor : done with message delivery event")
                }
                is MessageEvent2.Pause -> {
                    Debugger.i("MESSAGELVM", "update in MessListUpdate in MessLstVm")
                    emitMessageMetaData()
                }
                is MessageEvent2.Resume -> {
                    Debugger.i("MESSAGELVM", "update in ResetMessageList in MessLstVm")
                    // Resume clears the list, and the publish call below then sends out that
                    // cleared list.
                    cleanUpMessageList()
                }
                is MessageEvent2.ContextDeleted -> {
                    contextDeleted(e.contextId)
                }
            }
            // This runs after every event, including Pause, so each event republishes the list.
            publishMessageList()
        }
    } catch (t: Throwable) {
        // The failure is recorded so that the finally block hands it on. Rethrowing it still ends
        // the actor.
        cause = t
        throw t
    } finally {
        // Releases the channel, handing on the failure if the loop ended with one
        CommonUtils.consumeQueued(connection, cause)
    }
}
