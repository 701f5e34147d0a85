/*
 * Turns call, floor and phone-call events from several SDK listeners, plus the selected channel,
 * into one CallFloorState held in callFloorState, and maps that state to a PttButtonUiState for
 * the button. Four collectors started in init write the flow through the emit helpers, which all
 * pass through emitState, so every write is dropped while csCallActive is true. Only the cs-call
 * collector writes around that gate. The channel collector also sets which call the focused event
 * flow tracks. getUiState reads csCallActive, the channel feature flag, the current view and tx
 * channel availability when it is called, so the same state can map to a different UI state later.
 */
package com.milalia.eptt.android.pttbutton

import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.dispatch.DispatcherProvider
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.pttbutton.PttButtonUiState.*
import com.milalia.eptt.android.sdklisteners.CallEventListener
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.viewState.AppViewStateManager
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.core.common.CallState
import com.milalia.eptt.core.common.FloorState
import com.milalia.eptt.jcommon.Debugger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Nothing orders the four collectors against each other: whichever event is handled last decides
 * callFloorState, and a later event from any source overwrites it.
 */
class PttButtonUseCase(
    private val commonUseCase: CoreFacade,
    private val callManagerUseCase: CalleeCallController,
    private val channelListUseCase: ChannelListUseCase,
    private val viewStateManager: AppViewStateManager,
    private val eschatEventListener: ESChatEventListener,
    private val eschatCallManagerEventListener: CallManagerEventListener,
    private val callEventListener: CallEventListener,
    private val dispatchers: DispatcherProvider
) : CoroutineScope {

    /** A circuit-switched (phone) call is active: PTT touches are ignored meanwhile. */
    var csCallActive = false
        private set

    /**
     * Set only through updateSelectionType. It reaches callFloorState only when emitIdle next
     * builds an Idle, so changing it alone leaves the current state as it was.
     */
    var selectionType = EntrySelectionType.NONE
        private set

    /**
     * Starts as Idle with selection NONE and the remote audio flag read once at construction. As a
     * StateFlow it skips a value equal to the current one, so assigning the same singleton, such
     * as Released.INSTANCE, twice in a row notifies collectors only once.
     */
    var callFloorState: MutableStateFlow<CallFloorState> = MutableStateFlow<CallFloorState>(
            CallFloorState.Idle(selectionType, callManagerUseCase.isRemoteAudioOn()))

    init {
        launch {
            eschatEventListener.events.collect {
                if (it is ESChatEvent.VoiceCallStateEvent) {
                    Debugger.i(JTAG, "csCallState=${it.state}")
                    // Only a state of exactly 2 marks the call active; any other value clears the
                    // flag. Because the flag is cleared before emitIdle runs, that Idle passes the
                    // gate in emitState.
                    csCallActive = it.state == 2
                    if (csCallActive) {
                        // set directly, emitState is blocked while a cs call is active
                        callFloorState.value = CallFloorState.Unknown.INSTANCE
                    } else {
                        emitIdle("cs call ended")
                    }
                }
            }
        }

        launch {
            eschatCallManagerEventListener.events().collect {
                when (it) {
                    is CallManagerEvent.CallErrorEvent -> {
                        // Any call manager error resets the button to Idle; every other call
                        // manager event is ignored.
                        emitIdle("error ${it.error}")
                    }

                    else -> {

                    }
                }
            }
        }

        launch {
            callEventListener.focusedEventFlow.collect {
                when (it) {
                    is CallEvent.StateChange -> {
                        // A call reaching CONNECTED with its floor still idle resets to Idle; a
                        // connect with any other floor state changes nothing here.
                        if (it.state == CallState.CONNECTED && it.call.position == FloorState.IDLE) {
                            emitIdle("call state changed to in call")
                        }
                    }

                    is CallEvent.CallEndedEvent -> {
                        Debugger.i(JTAG, "ended i=${it.call}")
                        // Focus is cleared only when the ended call is the focused one, but Idle
                        // is emitted for every ended call, including one that was not focused.
                        if (callEventListener.focusedCallIndex.value == it.call.callId) {
                            // -1 is the same value this class passes when the selected channel has
                            // no call, meaning no call is focused.
                            callEventListener.setFocusedCall(-1)
                        }

                        emitIdle("call ended")
                    }

                    is CallEvent.FloorIdleEvent -> {
                        Debugger.i(JTAG, "floorIdle i=${it.call}")
                        emitIdle("floor idle")
                    }

                    is CallEvent.FloorGrantEvent -> {
                        Debugger.i(JTAG, "floorGrant i=${it.call}")
                        emitGrant()
                    }

                    is CallEvent.FloorReleasedEvent -> {
                        Debugger.i(JTAG, "floorDeny i=${it.call}")
                        // position holds the call's floor state code
                        when (it.call.position) {
                            // The event itself decides nothing; the call's current floor state
                            // does. For example, a TAKEN position gives FloorTaken with release
                            // true, which getUiState shows as FLOOR_TAKEN_RELEASE.
                            FloorState.IDLE -> {
                                emitIdle("floor deny and current is idle")
                            }

                            FloorState.REQUESTED -> {
                                emitWait()
                            }

                            FloorState.GRANTED -> {
                                emitGrant()
                            }

                            FloorState.TAKEN -> {
                                emitTaken(release = true, reason = "floor deny and current is taken")
                            }

                            FloorState.RELEASING -> {
                                emitIdle("floor deny and current is release")
                            }

                            FloorState.QUEUED -> {
                                emitWait()
                            }
                        }
                    }

                    is CallEvent.CallDroppedEvent -> {
                        Debugger.i(JTAG, "floorRevoke i=${it.call.callId}")
                        emitIdle("floor revoke")
                    }

                    is CallEvent.FloorTakenEvent -> {
                        Debugger.s(JTAG,
                                "floorTaken ${it.call.callId} rx=${it.selectedForRx}")
                        // Taken events for calls not selected for rx are ignored. When selected,
                        // pressable needs both tx selection and a possible override: rx true, tx
                        // true, override false gives FloorTaken(release=false, pressable=false),
                        // shown as FLOOR_TAKEN.
                        if (it.selectedForRx) {
                            emitTaken(pressable = it.selectedForTx && it.overridePossible,
                                    reason = "floor taken and call is selected for rx,tx=${it.selectedForTx},overridePossible=${it.overridePossible}")
                        }
                    }

                    else -> {

                    }
                }
            }
        }

        launch {
            channelListUseCase.stateFlow.collectLatest {
                Debugger.s(JTAG, "rx is on ${it?.displayName}")
                val call = it?.call
                // A null channel and a channel without a call both clear focus, and neither emits
                // a state, so callFloorState keeps its last value.
                if (call == null) {
                    callEventListener.setFocusedCall(-1)
                } else {
                    Debugger.s(JTAG,
                        "focus on ${call.title} ${FloorState.getName(call.position)}")
                    callEventListener.setFocusedCall(call.callId)
                    Debugger.i(JTAG, "updateForCallState i=${call.callId} floorState=${call.position}")

                    // position holds the call's floor state code
                    when (call.position) {
                        // Unlike the FloorReleasedEvent handling, a RELEASING or unlisted floor
                        // code here falls into the empty else and emits nothing. A private call in
                        // TAKEN gets release true.
                        FloorState.IDLE -> emitIdle("focus on call in idle state")
                        FloorState.REQUESTED -> emitWait()
                        FloorState.GRANTED -> emitGrant()
                        FloorState.TAKEN -> emitTaken(release = call.isPrivate,
                            reason = "focus on call in taken state override=${call.isPrivate}")
                        FloorState.QUEUED -> emitWait()
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /** Floor states decided outside this use case (e.g. a classic emergency call started here). */
    fun emitFloorState(state: CallFloorState) = emitState(state)

    private fun emitState(state: CallFloorState) {
        // This is the single gate for writes: while csCallActive is true, every emit helper and
        // emitFloorState is dropped, and nothing is queued for after the cs call.
        if (!csCallActive) {
            callFloorState.value = state
        }
    }

    /**
     * release and pressable both default to false. getUiState checks release first, so a state
     * with both true shows FLOOR_TAKEN_RELEASE.
     */
    fun emitTaken(release: Boolean = false,
                          pressable: Boolean = false,
                          reason: String) {
        Debugger.i(JTAG, "emitTaken $release $reason")
        emitState(CallFloorState.FloorTaken(release, pressable))
    }

    /**
     * A grant is stored as Unavailable, which getUiState maps to FLOOR_GRANTED.
     */
    private fun emitGrant() {
        Debugger.i(JTAG, "emitGrant")
        emitState(CallFloorState.Unavailable.INSTANCE)
    }

    /**
     * The Idle carries the current selectionType and the remote audio flag read at this moment,
     * which getUiState treats as inCall.
     */
    private fun emitIdle(reason: String) {
        Debugger.i(JTAG, "emitIdle csCallActive=$csCallActive" +
                ",  selectionType=${selectionType.name}, inCall=${callManagerUseCase.isRemoteAudioOn()} r=$reason")
        emitState(CallFloorState.Idle(selectionType, callManagerUseCase.isRemoteAudioOn()))
    }

    /**
     * Both REQUESTED and QUEUED floor states end here; Released is what getUiState maps to
     * WAITING.
     */
    fun emitWait() {
        Debugger.i(JTAG, "emitWait")
        emitState(CallFloorState.Released.INSTANCE)
    }

    /**
     * Branches are tried in order, so csCallActive turns any state grey before the state is looked
     * at. Example for Idle: inCall true, channels usable, current view not CallDetailViewState,
     * and type REMOTE take the second branch and give GREEN_PUSH_TO_ALERT. On the call detail view
     * the same state gives GREEN_PUSH_TO_TALK, or GREY_PUSH_TO_TALK without a tx channel. Any
     * CallFloorState not matched here throws NoWhenBranchMatchedException.
     */
    fun getUiState(state: CallFloorState): PttButtonUiState {
        Debugger.i(JTAG, "getUiState state=$state")
        val pttButtonUiState = when {
            csCallActive -> GREY_CS_CALL
            state == CallFloorState.Unknown.INSTANCE -> GREY_CS_CALL
            state == CallFloorState.Unavailable.INSTANCE -> FLOOR_GRANTED

            state is CallFloorState.FloorTaken -> {
                when {
                    state.release -> FLOOR_TAKEN_RELEASE
                    state.pressable -> FLOOR_TAKEN_PRESSABLE
                    else -> FLOOR_TAKEN
                }
            }

            state is CallFloorState.Idle -> {
                // Equivalent to !canShowChannels || viewState == CallDetailViewState: with the
                // feature off, any in-call Idle takes this branch; with it on, only on the call
                // detail view.
                if (state.inCall && (!commonUseCase.canShowChannels() ||
                    commonUseCase.canShowChannels() &&
                     viewStateManager.currentViewState == ViewState.CallDetailViewState.INSTANCE)
                ) {
                    when (state.type) {
                        EntrySelectionType.LISTEN_ONLY -> GREY_LISTEN_ONLY
                        else -> if (commonUseCase.canShowChannels() && !channelListUseCase.hasTxChannel()) {
                            GREY_PUSH_TO_TALK
                        } else {
                            GREEN_PUSH_TO_TALK
                        }
                    }
                } else {
                    Debugger.i(JTAG, "getUiState type=${state.type} inCall=${state.inCall}")
                    when (state.type) {
                        EntrySelectionType.LISTEN_ONLY -> PUSH_TO_LISTEN
                        EntrySelectionType.ADHOC,
                        EntrySelectionType.ALERT,
                        EntrySelectionType.GROUP -> GREEN_PUSH_TO_TALK

                        EntrySelectionType.REMOTE -> GREEN_PUSH_TO_ALERT

                        EntrySelectionType.NONE -> GREY_PUSH_TO_TALK
                    }
                }
            }

            state == CallFloorState.Released.INSTANCE -> WAITING
            // The initiator of an emergency call may talk at once.
            state is CallFloorState.InitiatedEmergency -> GREEN_PUSH_TO_TALK
            else -> throw NoWhenBranchMatchedException()
        }
        Debugger.i(JTAG, "getUiState pttButtonUiState=${pttButtonUiState.name}")
        return pttButtonUiState
    }

    fun updateSelectionType(value: EntrySelectionType) {
        selectionType = value
        // With remote audio off this always emits Idle. With it on, it emits only when FK_SHOW_CHANNELS
        // is usable and every active call has floor state 0. A null call list returns without
        // emitting, and an empty list emits. The stored selectionType is used by the next emitIdle
        // either way.
        when {
            !callManagerUseCase.isRemoteAudioOn() -> {}
            !commonUseCase.canShowChannels() -> return

            // only go idle when every active call has floor state 0
            callManagerUseCase.getActiveCalls()?.all { it.position == FloorState.IDLE } != true -> return
            else -> {}
        }
        emitIdle("selection type")
    }

    companion object {
        private const val JTAG = "PBUC"
    }

    /**
     * The getter builds a fresh context on each access from the default dispatcher and a new
     * SupervisorJob, so each launch in init gets its own parent job and a failing collector does
     * not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatchers.defaultDispatcher() + SupervisorJob()

}
