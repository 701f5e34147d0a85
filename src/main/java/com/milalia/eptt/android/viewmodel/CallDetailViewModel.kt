/*
 * Keeps track of one current call, held in coreCall, and turns call-manager and call events about
 * it into InCallScreenState values posted to LiveData for the in-call screen. The constructor
 * calls start(), which launches two collectors: one listens for new calls and decides whether the
 * current call changes, and the other handles events for the focused call. Most handlers compare
 * the event's callId with coreCall and ignore events for any other call, so changing coreCall with
 * setCoreCall or setActiveInCallScreenCall decides which events reach the screen. The Jobs of both
 * collectors are kept so that registerListeners(false) can stop them, and onCleared does this.
 */
package com.milalia.eptt.android.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.audio3.CallInfo
import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.callevent.FloorTaken
import app.callevent.InCallScreenState
import app.dispatch.DispatcherProvider
import app.dynamite.ContactNameFormatter
import app.ui2.SingleLiveEvent
import zennonor.CallManagerEventSource
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.model.UiCallFloorStates
import com.milalia.eptt.android.model.UiCallState
import com.milalia.eptt.android.sdklisteners.CallEventListener
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.core.common.FloorState
import com.milalia.eptt.jcommon.Debugger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class CallDetailViewModel constructor(
    private val commonUseCase: CoreFacade,
    private val callManager: CalleeCallController,
    private val channelListUseCase: ChannelListUseCase,
    private val callManagerEventListener: CallManagerEventSource,
    private val callEventListener: CallEventListener,
    private val dispatcher: DispatcherProvider
) : ViewModel(), CoroutineScope {

    /**
     * The call every event handler compares against by callId; null means no call is shown, and
     * then the callId-checked events are ignored.
     */
    private var coreCall: CallInfo? = null

    /** The call shown on the call detail screen. */
    val call: CallInfo?
        get() = coreCall

    /**
     * Set from outside; it is read when a NewCallEvent arrives and on each StateChange, so it
     * changes which calls get emitted to the view.
     */
    var userAtInCallScreen: Boolean = false

    /**
     * Guards registerListeners so a second registration does not launch a second pair of
     * collectors, and an unregister without a prior register does nothing.
     */
    private var listenersRegistered = false


    /**
     * Each read builds a new Job, so the coroutines launched here share no parent Job; they are
     * reached for cancelling only through the Jobs kept in listenerJobs.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + dispatcher.mainDispatcher()

    data class InComingClassicCall(val call: CallInfo)

    /**
     * Receives a call only from emitCurrentCall, and only when that call's participant list is
     * non-null.
     */
    val callLiveData: MutableLiveData<CallInfo> = MutableLiveData()

    private val inComingCalls: SingleLiveEvent<InComingClassicCall> = SingleLiveEvent<InComingClassicCall>()


    private val callDetailFlow = SingleLiveEvent<InCallScreenState>()

    /**
     * Main state stream for the in-call screen. It is written from emitCurrentCall, emitFloorState
     * and the event collectors, and since postValue is used, several posts made before the main
     * thread runs may reach observers as only the last one.
     */
    val callDetailLiveData: MutableLiveData<InCallScreenState> = MutableLiveData<InCallScreenState>()

    /**
     * Holds the Jobs of the two collectors launched in registerListeners, so they can be cancelled
     * together.
     */
    private val listenerJobs = HashSet<Job>()

    /**
     * Collectors start as soon as the view model is built, before any call is set, so early events
     * are dropped by the coreCall checks.
     */
    init {
        start()
    }

    /**
     * Keep track of the current call we are showing in the call detail view.
     */
    fun setCoreCall(coreCall: CallInfo?) {
        Debugger.s(TAG, "${this.coreCall?.title} -> ${coreCall?.title}")
        // Passing null clears the current call, after which every callId check in the collectors
        // fails until a new call is set.
        this.coreCall = coreCall
    }


    /**
     * Convert the call into the state shown on the in-call screen.
     */
    fun toCallDetail(call: CallInfo): InCallScreenState {
        // Unlike the event handlers, which pass false, this reads the floor-held flag from the
        // call itself; the floor state and talker come from toFloorState and createOriginatorInfo.
        return InCallScreenState(
            call,
            false,
            0,
            call.participants?.toList(),
            UiCallState.InCall,
            call.isFloorHeld,
            call.isEmergencyCallActive,
            toFloorState(call),
            createOriginatorInfo(call), 0
        )
    }

    private fun createOriginatorInfo(callInfo: CallInfo): FloorTaken {
        val floorTaken = FloorTaken()
        // The talker is filled in only while the floor is taken, which toFloorState shows as
        // TAKEN. Otherwise an empty FloorTaken is returned.
        if (callInfo.position == FloorState.TAKEN) {
            // When no participant is speaking, the talker fields keep the defaults of the new
            // FloorTaken.
            var player = callInfo.findSpeakingParticipant()
            if (player != null) {
                floorTaken.talker = ContactNameFormatter.formatName(player)
                floorTaken.talkerUserId = player.userId
            }
        }
        return floorTaken
    }

    public override fun onCleared() {
        Debugger.i(TAG, "onCleared in CallDetailVm")
        // Cancels the two collector Jobs before the ViewModel is torn down, so no further events
        // post to LiveData after clearing.
        registerListeners(false)
        coroutineContext.cancel()
        super.onCleared()
    }

    fun emitCurrentCall(callInfo: CallInfo){
        Debugger.i(TAG, "emitCurrentCallAtInCallScreen")

        // A call without a participant list still updates the screen state below, but is not
        // posted to callLiveData or as an incoming call.
        if (callInfo.participants != null) {
            callLiveData.postValue(callInfo)
            inComingCalls.postValue(InComingClassicCall(callInfo))
        }
            callDetailLiveData.postValue(
                toCallDetail(callInfo)
            )
        // toCallDetail runs a second time here, so the two streams get separate but equal state
        // objects.
        callDetailFlow.postValue(toCallDetail(callInfo))

    }

    fun emitFloorState(event: CallEvent, state: UiCallFloorStates){
        var call = event.call
        // Events for any call other than coreCall are dropped, and callers such as the
        // EmergencyCall and EmergencyCancel handlers rely on this check alone.
        if (coreCall  != null && coreCall?.callId == call.callId) {
            Debugger.i(TAG, "emitFloorState index=" + call.callId)
            // Floor events carry no talker, so the taken talker is the default (mask 256) and floor-held is false.
            callDetailLiveData.postValue(
                InCallScreenState(
                    call, false, 0, call.participants?.toList(), UiCallState.InCall, false, call.isEmergencyCallActive, state, null, 256
                ))

        }
    }


    fun toFloorState(callInfo: CallInfo) : UiCallFloorStates{
        // IDLE and RELEASING both show as IDLE. Any other value, QUEUED included, shows EMERGENCY
        // when an emergency is active, otherwise WaitingForFloor.
        return when (callInfo.position){
            FloorState.IDLE -> {UiCallFloorStates.IDLE}
            FloorState.GRANTED -> {UiCallFloorStates.GRANTED}
            FloorState.TAKEN -> {UiCallFloorStates.TAKEN}
            FloorState.REQUESTED -> {UiCallFloorStates.WaitingForFloor}
            FloorState.RELEASING -> {UiCallFloorStates.IDLE}
            else -> if (callInfo.isEmergencyActive) UiCallFloorStates.EMERGENCY else UiCallFloorStates.WaitingForFloor
        }
    }

    fun start() {
        Log.i(TAG, "onStart in CallDetailVm " + listenersRegistered)
        // Safe to call more than once, because registerListeners(true) returns without launching
        // when the collectors are already registered.
        registerListeners(true)
    }

    /**
     * Registers or unregisters the collectors of the call manager events
     * and of the focused call events.
     */
    fun registerListeners(register: Boolean) {
        Debugger.i(TAG, "registerListener $register")
        // Only a false-to-true change launches the collectors; a repeated register or unregister
        // falls through both branches and does nothing.
        if (register && !listenersRegistered) {
            listenerJobs.add(launch {
                // Collects until its Job is cancelled; only NewCallEvent changes state, and the
                // cancel and error events are only logged.
                callManagerEventListener.events().collect { callManagerEvent ->
                    Debugger.i(
                        TAG,
                        "onESChatCallManagerEvent event=" + callManagerEvent.name
                    )
                    if (callManagerEvent is CallManagerEvent.NewCallEvent) {
                        var call: CallInfo = callManagerEvent.call
                        Debugger.s(
                            TAG, " call originator user id is  " + call.originator?.userId +
                                    " emg MO Call " + call.isRecordingCall
                        )
                        Debugger.s(TAG, "new call " + call.title + ", coreCall=" + coreCall?.title)
                        /*
                        * Keep the current call while the user is at the in-call screen
                        * and the new call is locked, unless it is a recording call
                        * */
                        if (!(userAtInCallScreen && call.isEmergencyCallActive && !call.isRecordingCall)) {
                            // Trace: with the user at the in-call screen, an emergency-active,
                            // non-recording new call is skipped entirely. Otherwise, with coreCall
                            // A set, a non-recording call B leaves A as the current call and A is
                            // emitted again, while a recording call B becomes the current call.
                            // With no coreCall, B is taken either way.
                            if (!call.isRecordingCall) {
                                /*
                                * only a recording call replaces an existing core call
                                * */
                                coreCall?.let {
                                    call = it
                                }
                            }
                            setCoreCall(call)
                            coreCall?.let {
                                Debugger.s(
                                    TAG, " emitting the call to the view, " +
                                        it.title
                                )
                                // Calls with callType 1 are not emitted here; the StateChange
                                // handler may emit them later, once their callState is 3 and the
                                // user is not at the in-call screen.
                                if(it.callType != 1) {
                                    emitCurrentCall(call)
                                }
                            }
                        }
                    } else if (callManagerEvent is CallManagerEvent.AdhocCallCanceled) {
                        Debugger.i(
                            TAG,
                            "AdhocCallCanceled reason=" + callManagerEvent.reason.toString() +
                                    ", uids=" + callManagerEvent.uids
                        )
                    } else if (callManagerEvent is CallManagerEvent.GroupCallCanceledEvent) {
                        Debugger.i(
                            TAG,
                            "GroupCallCanceled reason=" + callManagerEvent.reason
                                .toString() + ", gid=" + callManagerEvent.gid
                        )
                    } else if (callManagerEvent is CallManagerEvent.CallErrorEvent) {
                        Debugger.e(
                            TAG, "call error index=" + callManagerEvent.index
                                    + ' '.toString() + "err="
                                    + ErrorCode.getName(callManagerEvent.error.toInt())
                                    + ' '.toString() + "x=" + callManagerEvent.extra
                        )
                    }
                    Unit
                }

            })

            listenerJobs.add(launch {
                // Handles events for the focused call; every branch except EmergencyCall,
                // EmergencyCancel and EmergencyEscalate checks the event's callId against coreCall
                // before doing anything.
                callEventListener.focusedEventFlow.collect { callEvent ->
                    if (callEvent is CallEvent.CallEndedEvent) {
                        val coreCallInfo = coreCall
                        if (coreCallInfo != null && coreCallInfo.callId == callEvent.call.callId) {
                            var byMe = callEvent.byMe
                            var reason = callEvent.reason
                            var call = callEvent.call
                            // The screen gets a CallEnded state carrying byMe and the reason, with
                            // participants, floor state and talker all null.
                            if (coreCall  != null && coreCall?.callId == call.callId) {
                                Debugger.i(
                                    TAG,
                                    "emitCallEndStatus index=" + call.callId)
                                // Mask 384: the floor state and talker take their defaults
                                // (IDLE, no talker), which the in-call screen reads.
                                callDetailLiveData.postValue(
                                    InCallScreenState(
                                        call,
                                        byMe,
                                        reason,
                                        null,
                                        UiCallState.CallEnded,
                                        false,
                                        false,
                                        null,
                                        null, 384
                                    )
                                )

                            }

                            // Clearing the current call makes later events for this call fail the
                            // callId checks, so the ended state stays the last one posted for it.
                            setCoreCall(null)
                        }
                    } else if (callEvent is CallEvent.StateChange) {
                        var call = callEvent.call
                        if (coreCall  != null && coreCall?.callId == call.callId) {
                            Debugger.i(TAG, "stateChange=" + callEvent.state)

                            // Rebuilds the full state from the call, as toCallDetail does, except
                            // floor-held is always false here.
                            callDetailLiveData.postValue(
                                InCallScreenState(
                                    call,
                                    false,
                                    0,
                                    call.participants?.toList(),
                                    UiCallState.InCall,
                                    false,
                                    call.isEmergencyCallActive,
                                    toFloorState(call),
                                    createOriginatorInfo(call), 0
                                )
                            )
                            // Example: a callType 1 call reaching callState 3 while
                            // userAtInCallScreen is false is pushed through emitCurrentCall, which
                            // also feeds callLiveData and the incoming-call event.
                            if (call.callState == 3
                                && call.callType == 1
                                && !userAtInCallScreen){
                                Debugger.i(TAG, "StateChange state=" + call.callState
                                        + " callType="
                                        + call.callType+ " userAtInCallScreen=" + userAtInCallScreen)
                                emitCurrentCall(call)
                            }
                        }
                    } else if (callEvent is CallEvent.Update) {
                        var call = callEvent.call
                        if (coreCall  != null && coreCall?.callId == call.callId) {
                            Debugger.i(TAG, "update pSize=" + call.participants?.size)

                            // Same state as for StateChange, but an Update never triggers
                            // emitCurrentCall.
                            callDetailLiveData.postValue(
                                InCallScreenState(
                                    call,
                                    false,
                                    0,
                                    call.participants?.toList(),
                                    UiCallState.InCall,
                                    false,
                                    call.isEmergencyCallActive,
                                    toFloorState(call),
                                    createOriginatorInfo(call), 0
                                )
                            )
                        }
                    }
                    else if (callEvent is CallEvent.FloorGrantEvent) {
                        // The floor-grant, floor-idle, floor-released and call-dropped branches
                        // each check the call here and then map to GRANTED, IDLE, DENY and REVOKE
                        // through emitFloorState, which checks the call again.
                        val coreCallInfo = coreCall
                        if (coreCallInfo != null && coreCallInfo.callId == callEvent.call.callId ) {
                            Debugger.i(
                                TAG, "floorGrant : granted to user at index " +
                                    callEvent.call.callId
                            )
                            emitFloorState(callEvent, UiCallFloorStates.GRANTED)
                        }
                    }
                    else if (callEvent is CallEvent.FloorIdleEvent) {
                        val coreCallInfo = coreCall
                        if (coreCallInfo != null && coreCallInfo.callId == callEvent.call.callId ) {
                            Debugger.i(TAG, "floorIdle : the floor is up for grab")
                            emitFloorState(callEvent, UiCallFloorStates.IDLE)
                        }
                    }
                    else if (callEvent is CallEvent.FloorReleasedEvent) {
                        val coreCallInfo = coreCall
                        if (coreCallInfo != null && coreCallInfo.callId == callEvent.call.callId ) {
                            Debugger.i(TAG, "floorDeny : user has been denied the floor")
                            emitFloorState(callEvent, UiCallFloorStates.DENY)
                        }
                    }
                    else if (callEvent is CallEvent.CallDroppedEvent) {
                        val coreCallInfo = coreCall
                        if (coreCallInfo != null && coreCallInfo.callId == callEvent.call.callId ) {
                            Debugger.i(TAG, "floorRevoke : floor has been revoked for user")
                            emitFloorState(callEvent, UiCallFloorStates.REVOKE)
                        }
                    }

                    else if (callEvent is CallEvent.FloorTakenEvent) {
                        val coreCallInfo = coreCall
                        var call = callEvent.call
                        if (coreCallInfo != null && coreCallInfo.callId == callEvent.call.callId ) {
                            Debugger.s(
                                TAG, "floorTaken " +
                                    ContactNameFormatter.formatName(callEvent.talker)
                            )
                            Debugger.i(TAG, "floorTaken overridePossible=" + callEvent.overridePossible)

                            // Unlike emitFloorState, this state carries the talker's formatted
                            // name and userId from the event plus the overridePossible flag, and
                            // always passes false for the emergency flag.
                            callDetailLiveData.postValue(InCallScreenState(
                                    callEvent.call,
                                    false,
                                    0,
                                    call.participants?.toList(),
                                    UiCallState.InCall,
                                    false,
                                    false,
                                    UiCallFloorStates.TAKEN,
                                    FloorTaken(
                                        ContactNameFormatter.formatName(callEvent.talker),
                                        callEvent.talker.userId,
                                        true,
                                        callEvent.overridePossible
                                    ), 0
                            ))

                        }
                    }
                    else if (callEvent is CallEvent.EmergencyCall) {
                        Debugger.s(
                            TAG, "emergencyCall : we are now in an emergency call for " +
                                callEvent.call.title
                        )

                            // There is no callId check before this call, so an EmergencyCall event
                            // for another call is dropped only by the check inside emitFloorState.
                            emitFloorState(callEvent, UiCallFloorStates.EMERGENCY)
                    }
                    else if (callEvent is CallEvent.EmergencyCancel) {
                        Debugger.s(
                            TAG, "emergencyCancel : emergency call cancelled " +
                                callEvent.call.title
                        )

                        // Cancelling an emergency returns the floor display to IDLE, and only when
                        // the event is for coreCall.
                        emitFloorState(callEvent, UiCallFloorStates.IDLE)
                    } else if (callEvent is CallEvent.EmergencyError) {
                        var call = callEvent.call
                        val coreCallInfo = coreCall
                        if (coreCallInfo != null && coreCallInfo.callId == callEvent.call.callId ) {
                            Debugger.s(
                                TAG, "emergencyError " +
                                    call.title
                            )

                            emitFloorState(callEvent, UiCallFloorStates.IDLE)
                        }
                    } else if (callEvent is CallEvent.EmergencyEscalate) {
                        var call = callEvent.call
                        Debugger.s(
                            TAG, "emergencyEscalate : emergency call has escalated " +
                                call.title
                        )
                        // coreCall is switched to the escalated call first, so the callId check in
                        // emitFloorState always passes and any escalation takes over the screen.
                        setActiveInCallScreenCall(call)
                        emitFloorState(callEvent, UiCallFloorStates.EMERGENCY)
                    }
                }
            })

            listenersRegistered = true
        } else if(!register && listenersRegistered){
            Debugger.i(TAG, "unregister ")
            // Cancelling stops both collectors; clearing the set and resetting the flag lets a
            // later registerListeners(true) launch fresh ones.
            listenerJobs.forEach { it.cancel() }
            listenerJobs.clear()
            listenersRegistered = false

        }
    }

    fun setActiveInCallScreenCall(activeInCallScreenCall: CallInfo) {
        Debugger.s(TAG, "setActiveInCallScreenCall " + activeInCallScreenCall.title)
        // The current call changes unconditionally, and the call is passed to
        // callEventListener.onNewCall.
        setCoreCall(activeInCallScreenCall)
        coreCall?.let { it1 -> callEventListener.onNewCall(it1) }

        // The focused call, swiped call and transmit channel are updated only when canShowChannels
        // is true; otherwise only coreCall and onNewCall change.
        if (commonUseCase.canShowChannels()) {
            callEventListener.setFocusedCall(activeInCallScreenCall.callId)
            channelListUseCase.setSwipedCall(activeInCallScreenCall)

            // When no channel is found for the call, the transmit selection is left unchanged.
            channelListUseCase.findChannelForCall(activeInCallScreenCall)?.let { channel ->
                channelListUseCase.selectTx(
                    channel,
                    ChannelListUseCase.TxSelectionType.USER,
                    "swiping into active channel"
                )
            }
        }
    }

    companion object {
        private const val TAG = "CDVM"
    }
}
