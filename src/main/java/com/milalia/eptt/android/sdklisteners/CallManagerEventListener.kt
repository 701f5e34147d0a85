/*
 * Turns callbacks from the call layer into CallManagerEvent values and publishes them on one
 * shared flow that consumers read through events(). Each overridden callback wraps its arguments
 * in an event and passes it to dispatchEvent, which launches a coroutine on the main dispatcher to
 * emit it, so the callback returns before delivery. shouldAccept also answers the call layer,
 * using common.active, after queuing its event. An init block logs the subscriber count whenever
 * it changes.
 */
package com.milalia.eptt.android.sdklisteners

import app.audio3.CallInfo
import app.audio3.CallListenerAdapter
import app.call3.CoreFacade
import app.dispatch.DispatcherProvider
import zennonor.CallManagerEventSource
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.core.common.AutoCallState
import com.milalia.eptt.core.common.CallHistEntry
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.jcommon.Debugger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Forwards call manager callbacks as [CallManagerEvent]s on a shared flow.
 */
class CallManagerEventListener(
    private val common: CoreFacade,
    private val dispatcher: DispatcherProvider
) :
    CallListenerAdapter(), CoroutineScope, CallManagerEventSource {

    /**
     * With no replay and no buffer, emit suspends until every current subscriber has taken the
     * event, and an event emitted while nobody subscribes is lost.
     */
    private val eventFlow = MutableSharedFlow<CallManagerEvent>()

    init {
        // This collection runs for the object's lifetime, because a subscription count flow never
        // completes.
        launch {
            eventFlow.subscriptionCount.collectLatest { subCount ->
                Debugger.i(TAG, "subCount=$subCount")
            }
        }
    }

    override fun shouldAccept(call: CallInfo): Boolean {
        Debugger.s(
            TAG,
            "call title=${call.title} groupCall=${call.isConnected} bg=${common.active}"
        )
        // The event is queued before the decision is returned, so subscribers see every offered
        // call, whether accepted or not; when common.active is true the result is false.
        dispatchEvent(CallManagerEvent.NewCallEvent(call))

        // Calls are only accepted here while the app is not in the background
        return !common.active
    }

    fun dispatchEvent(event: CallManagerEvent) {
        Debugger.i(TAG, "dispatchEvent=${event.name} subCount=${eventFlow.subscriptionCount.value}")
        // Emitting from a new coroutine keeps the callback thread from blocking while subscribers
        // are slow.
        launch {
            eventFlow.emit(event)
        }
    }

    override fun events(): SharedFlow<CallManagerEvent> {
        // Callers get the read-only SharedFlow view of the mutable flow.
        return eventFlow
    }

    override fun onLevelsChanged(ids: IntArray?, cause: Int) {
        dispatchEvent(CallManagerEvent.AdhocCallCanceled(ids, cause))
    }

    override fun onAutoCallStateChanged(state: AutoCallState) {
        dispatchEvent(CallManagerEvent.AutomatedCallTesterStateChangeEvent(state))
    }

    override fun onCallHistoryAdded(entry: CallHistEntry) {
        dispatchEvent(CallManagerEvent.CallHistoryEntryEvent(entry))
    }

    override fun onMemberAdded(ci: CallInfo?) {
        dispatchEvent(CallManagerEvent.EmergencyBurstCanceledEvent(ci))
    }

    override fun onMemberRemoved(ci: CallInfo?) {
        dispatchEvent(CallManagerEvent.EmergencyBurstDeliveryCompleteEvent(ci))
    }

    override fun onMemberUpdated(call: CallInfo) {
        dispatchEvent(CallManagerEvent.EmergencyBurstDeliveryStartedEvent(call))
    }

    override fun onCleared() {
        dispatchEvent(CallManagerEvent.EmergencyCallCanceledEvent)
    }

    override fun onMemberSelected(ci: CallInfo?) {
        dispatchEvent(CallManagerEvent.EmergencyRecordCompleteEvent(ci))
    }

    override fun onReset() {
        dispatchEvent(CallManagerEvent.EmergencyRecordStartedEvent)
    }

    override fun onErrorReported(code: Int, status: Int, msg: String?) {
        dispatchEvent(CallManagerEvent.CallErrorEvent(code, status, msg))
    }

    override fun onStatusChanged(gid: Int, cause: Int, emergency: Boolean) {
        dispatchEvent(CallManagerEvent.GroupCallCanceledEvent(gid, cause, emergency))
    }

    override fun onGroupEntryChanged(group: GroupList.Entry) {
        dispatchEvent(CallManagerEvent.SelectedGroupTxChangedEvent(group))
    }

    override fun onModeChanged(mode: Int) {
        dispatchEvent(CallManagerEvent.StateChangeEvent(mode))
    }

    /**
     * A new SupervisorJob is made on every read, so each launch gets its own parent job and a
     * failure in one emission does not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatcher.mainDispatcher() + SupervisorJob()

    companion object {
        private const val TAG = "CMEL"
    }
}
