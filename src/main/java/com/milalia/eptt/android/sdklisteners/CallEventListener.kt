/*
 * Turns callbacks from active calls into CallEvent objects and delivers each one three ways: to
 * the callbacks in synchronizedEvents, to eventFlow, and to focusedEventFlow when it passes the
 * focus filter. Calls are found at construction, again on every service bind, and from
 * NewCallEvent on the call manager flow. onNewCall gives each call id one CallForwarder and
 * replays the call's current state into it. When a call ends, its forwarder clears the focus if
 * that call was focused and removes itself from callListeners. Flow emissions run in launched
 * coroutines on the main dispatcher, so they can finish after dispatchEvent returns.
 */
package com.milalia.eptt.android.sdklisteners

import app.audio3.CallObserver
import app.audio3.CallInfo
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.core.common.FloorState
import com.milalia.eptt.core.common.LocationInfo
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.core.common.VoiceQualityRxReport
import com.milalia.eptt.core.common.VoiceQualityTxReport
import com.milalia.eptt.jcommon.Debugger
import app.dispatch.DispatcherProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.call3.CalleeCallController
import app.layout.AppUtils
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

/**
 * Place to monitor call events.
 *
 * Events for all calls are passed to the registered callbacks and published onto [eventFlow].
 * Use [setFocusedCall] to set the current focused call index.
 * This will result in [focusedEventFlow] only receiving events for the currently focused call index,
 * or events for all calls while no call is focused.
 */
class CallEventListener(
    private val callManagerUseCase: CalleeCallController,
    private val callManagerEventListener: CallManagerEventListener,
    private val dispatcher: DispatcherProvider
) : CoroutineScope {
    /**
     * Holds callbacks by an integer key. dispatchEvent runs them synchronously on the calling
     * thread, in map iteration order, not in the order they were registered.
     */
    val synchronizedEvents = ConcurrentHashMap<Int, SynchronizedEventCallback>()
    /**
     * This shared flow has no replay and no buffer. emit suspends until every current subscriber
     * has taken the event, and an event emitted with no subscribers is dropped.
     */
    val eventFlow = MutableSharedFlow<CallEvent>()
    /**
     * Carries only events whose callId equals focusedCallIndex at dispatch time, or every event
     * while that index is -1.
     */
    val focusedEventFlow = MutableSharedFlow<CallEvent>()

    /**
     * Maps a call id to the forwarder attached to that call, and guards against attaching a second
     * forwarder.
     */
    private val callListeners: ConcurrentHashMap<Int, CallObserver> = ConcurrentHashMap(4)

    /**
     * -1 means no call is focused. Any other value is a callId that findCallById resolved when it
     * was set.
     */
    val focusedCallIndex = MutableStateFlow(-1)

    fun dispatchEvent(event: CallEvent) {
        Debugger.v("CEL", "dispatchEvent=${event.name} subCount=${eventFlow.subscriptionCount.value}")

        // Callbacks run from a copy, so adding or removing callbacks during this dispatch does not
        // change this round.
        val snapshot = synchronizedEvents.values.toList()

        snapshot.forEach { callback: SynchronizedEventCallback ->
            AppUtils.logInfo("CEL", "dispatchEvent=${event.name} -> handler=${callback.name}")
            // If a callback throws, the exception leaves dispatchEvent. The remaining callbacks
            // and both flow emissions are then skipped.
            callback.callback.invoke(event)
        }

        launch {
            eventFlow.emit(event)
        }
        // With focus 7, an event for call 3 reaches only eventFlow, while an event for call 7
        // reaches both flows.
        if (focusedCallIndex.value == -1 || focusedCallIndex.value == event.call.callId) {
            launch {
                focusedEventFlow.emit(event)
            }
        }
    }

    init {
        AppUtils.logInfo("CEL", "init")

        // Attaches forwarders to calls that existed before this listener was built.
        loadExistingCalls()

        // Runs again on every bind. onNewCall skips calls whose forwarder is still attached, so
        // repeat binds add no duplicates.
        ESChatServiceConnection.addBoundCallback(hashCode(), 0) {
            AppUtils.logInfo("CEL", "onBind")
            loadExistingCalls()
        }

        val jobs = HashSet<Job>()
        if (jobs.isEmpty()) {
            jobs.add(
                launch {
                    // collectLatest only logs each change in eventFlow's subscriber count.
                    eventFlow.subscriptionCount.collectLatest {
                        Debugger.i("CEL", "subCount=$it")
                    }
                }
            )

            jobs.add(
                launch {
                    AppUtils.logInfo("CEL", "watch for new calls")
                    callManagerEventListener.events().collect(object : FlowCollector<CallManagerEvent> {
                        override suspend fun emit(value: CallManagerEvent) {
                            // Every other CallManagerEvent type is ignored here.
                            if (value is CallManagerEvent.NewCallEvent) {
                                Debugger.v("CEL", "CallManagerEvent new call event")
                                onNewCall(value.call)
                            }
                        }
                    })
                }
            )
        }
    }

    /**
     * Query active calls and add listener so events will get routed.
     *
     */
    fun loadExistingCalls() {
        for (call in callManagerUseCase.getActiveCalls().orEmpty()) {
            AppUtils.logInfo("CEL", "call found i=${call.callId}")
            onNewCall(call)
        }
    }

    fun onNewCall(call: CallInfo) {
        AppUtils.logInfo("CEL", "onNewCallEvent index=${call.callId}")
        Debugger.s("CEL", "onNewCallEvent new call title = ${call.title} callIndex =${call.callId}")
        val n: Int = call.callId
        val existing = callListeners[n]
        // A call is skipped only when its stored forwarder is still in the call's listener list.
        // If that forwarder was removed from the list, a new forwarder replaces it.
        if (existing != null && call.pendingCall.listeners.contains(existing)) {
            return
        }
        val forwarder = CallForwarder(call)
        // Overwrites any stale forwarder for this id, so the two-argument remove in onEnded leaves
        // this one in place.
        callListeners[n] = forwarder

        val pendingCall = call.pendingCall
        Debugger.v("CallO", "hasListener, value=$forwarder")
        if (!pendingCall.listeners.contains(forwarder)) {
            Debugger.v("CallO", "addListener, priority=0 value=$forwarder")
            pendingCall.listeners.add(forwarder)
            // Replay the call's current state to the newly added listener.
            val callType: Int = pendingCall.call.callType
            // A nonzero call type is replayed through onFloorDenied, so subscribers get a
            // StateChange event carrying that value.
            if (callType != 0) {
                forwarder.onFloorDenied(callType)
            }
            if (pendingCall.call.isEmergencyCallActive) {
                // An active emergency is replayed through onRinging, which dispatches an
                // EmergencyCall event.
                forwarder.onRinging()
            }
            val position: Int = pendingCall.call.position
            val participant = pendingCall.call.originator
            // A granted floor replays a floor grant, using -1 when the call has no originator.
            if (position == FloorState.GRANTED) {
                // For a granted floor with no originator, the FloorGrantEvent carries index -1.
                forwarder.onFloorGrant((participant?.index ?: -1))
            } else if (position == FloorState.TAKEN) {
                // A taken floor replays floor-taken only when an originator exists; otherwise nothing
                // is replayed for it.
                if (participant != null) {
                    val callManager = pendingCall.callManager
                    val selectedRxCall = callManager.selectedRxCall
                    val currentCall = pendingCall.call
                    // hasFloor is replayed as false. The rx and tx flags are true only when the
                    // call manager's selected call is this exact call object.
                    forwarder.onFloorTaken(participant, false, selectedRxCall === currentCall, callManager.selectedTxCall === currentCall)
                }
            }
        }
    }

    /**
     * @param focus to receive events for a specific focused call
     */
    fun setFocusedCall(focus: Int) {
        Debugger.i("CEL", "focusCall ${focusedCallIndex.value} -> $focus")
        // Setting the value already held does nothing, with no lookup and no emission.
        if (focusedCallIndex.value != focus) {
            val focusedCall = callManagerUseCase.findCallById(focus)
            Debugger.i("CEL", "focusedCall valid=${focusedCall != null}")
            // Focus changes only to -1 or to a call findCallById can find. For example, focus 5
            // with no call 5 leaves the current focus unchanged.
            if (focus == -1 || focusedCall != null) {
                focusedCallIndex.value = focus
                launch {
                    focusedCallIndex.emit(focus)
                }
            }
        }
    }

    /**
     * Each read builds a context with a new SupervisorJob. Each launch therefore gets its own
     * parent job, and a failing coroutine does not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatcher.mainDispatcher() + SupervisorJob()

    /**
     * Forwards the events of one call to [dispatchEvent].
     */
    inner class CallForwarder(private val call: CallInfo) : CallObserver() {
        // Read while the call is up: the core clears the call's session before its end is delivered.
        private val callType = call.callState2
        // Captured at construction for the same reason as callType, and attached to the end event.
        private val mobileOriginated = call.isMobileOriginated()

        override fun onFloorGrant(index: Int) {
            Debugger.i("CEL", "floorGrant ${call.callId}")
            dispatchEvent(CallEvent.FloorGrantEvent(call, index))
        }

        override fun onFloorTaken(participant: Participant, hasFloor: Boolean, isRxSelected: Boolean, isTxSelected: Boolean) {
            Debugger.i("CEL", "floorTaken ${call.callId}")
            dispatchEvent(CallEvent.FloorTakenEvent(call, participant, hasFloor, isRxSelected, isTxSelected))
        }

        override fun onEnded(byMe: Boolean, reason: Int) {
            Debugger.v("CEL", "ended : byMe = $byMe reason = $reason")
            // The end event carries callType and mobileOriginated from construction, not values
            // read after the call's session is cleared.
            dispatchEvent(CallEvent.CallEndedEvent(call, byMe, reason, callType).also { it.mobileOriginated = mobileOriginated })
            if (focusedCallIndex.value == call.callId) {
                // Clearing focus sends focusedEventFlow back to receiving events from every call.
                setFocusedCall(-1)
            }
            // The two-argument remove deletes the entry only while it still maps to this
            // forwarder. A newer forwarder for the same id stays registered.
            callListeners.remove(call.callId, this)
        }

        override fun onFloorDenied(index: Int) {
            // The index received here becomes the StateChange value. onNewCall also uses this path
            // to replay a nonzero call type.
            dispatchEvent(CallEvent.StateChange(call, index))
        }

        override fun onFloorIdle() {
            dispatchEvent(CallEvent.FloorIdleEvent(call))
        }

        override fun onFloorReleased() {
            dispatchEvent(CallEvent.CallDroppedEvent(call))
        }

        override fun onRinging() {
            dispatchEvent(CallEvent.EmergencyCall(call))
        }

        override fun onLocationUpdate(index: Int, location: LocationInfo) {
            dispatchEvent(CallEvent.Location2(call, index, location))
        }

        override fun onVoiceQualityRx(voiceQuality: VoiceQualityRxReport?) {
            dispatchEvent(CallEvent.VoiceQualityReportRx(call, voiceQuality))
        }

        override fun onVoiceQualityTx(voiceQuality: VoiceQualityTxReport?) {
            dispatchEvent(CallEvent.VoiceQualityReportTx(call, voiceQuality))
        }

        override fun onMuted() {
            dispatchEvent(CallEvent.EmergencyEscalate(call))
        }

        override fun onHeld() {
            dispatchEvent(CallEvent.EmergencyCancel(call))
        }

        override fun onUnheld() {
            dispatchEvent(CallEvent.FloorReleasedEvent(call))
        }

        override fun onAnswered() {
            dispatchEvent(CallEvent.EmergencyError(call))
        }

        override fun onPriorityChanged() {
            dispatchEvent(CallEvent.Update(call))
        }
    }

    /**
     * Wraps event callback for further differentiation in synced collections.
     */
    data class SynchronizedEventCallback(
        val name: String,
        val callback: (CallEvent) -> Unit
    )
}
