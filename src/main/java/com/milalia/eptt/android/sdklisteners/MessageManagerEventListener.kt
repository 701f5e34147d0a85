/*
 * Turns the message callbacks of the base MessageListener into MessageManagerEvent objects and
 * publishes them on a shared flow that subscribers reach through events(). Every overridden
 * callback builds one event from its arguments and hands it to dispatchEvent. dispatchEvent logs
 * the event and launches a coroutine on Dispatchers.Default to emit it, so the calling thread
 * never waits on collectors. The flow keeps no replay, so a subscriber must already be collecting
 * when an event is emitted or it misses that event.
 */
package com.milalia.eptt.android.sdklisteners

import com.milalia.eptt.android.sdklisteners.event.MessageManagerEvent
import com.milalia.eptt.core.common.MessageDeliveryStatus
import com.milalia.eptt.jcommon.Debugger
import zennonor.MessageManagerEventSource
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.privaren.KeyEventMetaData
import app.audio3.MessageListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

class MessageManagerEventListener constructor() : MessageListener(), CoroutineScope,
    MessageManagerEventSource {

    /**
     * A default MutableSharedFlow has no replay and no extra buffer. emit suspends until every
     * current subscriber has taken the value, and with no subscribers it returns at once and the
     * value is dropped.
     */
    val eventFlow = MutableSharedFlow<MessageManagerEvent>()

    // Logs the event and emits it from a coroutine on this listener's scope
    fun dispatchEvent(msgMngEvent: MessageManagerEvent) {
        // The logged subscriber count shows whether anyone was listening; a count of 0 means this
        // event goes nowhere.
        Debugger.i(
            "MMEVL",
            "dispatchEvent messageMngEvent=${msgMngEvent.name} subCount =${eventFlow.subscriptionCount.value}"
        )
        // Each event gets its own coroutine on the multi-threaded Default dispatcher, so two
        // events dispatched back to back are not guaranteed to reach collectors in that order.
        launch {
            eventFlow.emit(msgMngEvent)
        }
    }

    // Map to Event Flow for Listeners
    override fun events(): Flow<MessageManagerEvent> = eventFlow

    // Map to Coroutine scope for Listeners
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default


    // Override baseclasses Listener interface

    override fun onOpened(contextId: Long) =
        dispatchEvent(MessageManagerEvent.ContextDeletedEvent(contextId))

    /**
     * Each callback maps onto exactly one event type and passes its arguments through unchanged
     * and in the same order. The expression body returns the Unit from dispatchEvent.
     */
    override fun onDeliveryStatus(status: MessageDeliveryStatus) =
        dispatchEvent(MessageManagerEvent.DeliveryStatusEvent(status))

    override fun onError(error: Int, extra: String?) =
        dispatchEvent(MessageManagerEvent.ErrorEvent(error, extra))

    override fun onMessage(message: KeyEventMetaData) =
        dispatchEvent(MessageManagerEvent.MessageUpdateEvent(message))

    override fun onMessageUpdate(
        contextId: Long,
        mid: Long,
        msgActions: Int,
        msgFlags: Int,
        deliveryStatus: Int
    ) =
        dispatchEvent(
            MessageManagerEvent.MessageDeliveryStatusUpdateEvent(
                contextId,
                mid,
                msgActions,
                msgFlags,
                deliveryStatus
            )
        )

    override fun onContextChanged(
        resultCode: Long, contextId: Int, typeId: Long, queryType: Int
    ) =
        dispatchEvent(
            MessageManagerEvent.ResultEvent(
                resultCode,
                contextId,
                typeId,
                queryType
            )
        )

    override fun onRangeChanged(
        newTotal: Long,
        queryType: Long,
        transactionId: Long,
        noReceiveTotalEntries: Int
    ) = dispatchEvent(
        MessageManagerEvent.SentMessageEvent(
            newTotal,
            queryType,
            transactionId,
            noReceiveTotalEntries
        )
    )

    override fun onCountsChanged(newMessageCount: Int, unopenedCount: Int, totalCount: Int) =
        dispatchEvent(
            MessageManagerEvent.MessageListUpdateEvent(
                newMessageCount,
                unopenedCount,
                totalCount
            )
        )

    override fun onMidsDeleted(contextId: Long, newMessageIds: LongArray?) =
        dispatchEvent(
            MessageManagerEvent.ContextThreadUpdateEvent(
                contextId,
                newMessageIds
            )
        )
}
