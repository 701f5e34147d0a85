/*
 * Turns call and call manager events into LiveData for the call panel. init starts two collectors
 * in viewModelScope, and each relevant event ends in update. update re-reads the active calls and
 * the emergency state from callManager, then posts the status event, title and visibility
 * together. The floor grant and the talker name are kept in private fields between events, because
 * the call manager is asked only for calls and emergency. init must run before events can reach
 * update; fetchActiveCalls refreshes the state at any time.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.audio3.CallInfo
import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.callevent.CallStatusEvent
import com.milalia.eptt.android.dialog.DialogFactory
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.model.CallWidgetBackground
import com.milalia.eptt.android.sdklisteners.CallEventListener
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.core.common.EmergencyState
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * The in-app call panel's state: the status line and background of the calls in progress, whether
 * the panel shows, and the emergency state the tab screen's emergency button follows.
 */
class CallWidgetViewModel(
    val commonUseCase: CoreFacade,
    val callManager: CalleeCallController,
    val channelListUseCase: ChannelListUseCase,
    val dialogFactory: DialogFactory,
    private val eschatEventListener: ESChatEventListener,
    private val callManagerEventListener: CallManagerEventListener,
    private val callEventListener: CallEventListener
) : ViewModel() {

    /** A widget title: a string resource, formatted with the talker when there is one. */
    data class Title(val stringResource: Int, val talker: String?)

    /**
     * Written only by update; widgetState exposes the same object read-only.
     */
    val callStatus = MutableLiveData<CallStatusEvent>()
    val widgetState: LiveData<CallStatusEvent> get() = callStatus
    val widgetVisibility = MutableLiveData<Boolean>()
    val title = MutableLiveData<Title>()
    val emergencyActive = MutableLiveData<Boolean>()
    val emergencyState = MutableLiveData<EmergencyState>()
    val emergencyRetry = MutableLiveData<Boolean>()

    private var initialized = false
    /**
     * Call id of the last event that carried a call. It stays -1 until such an event arrives and
     * is not reset when calls end.
     */
    private var focusedIndex = -1
    /**
     * Set by a floor grant. Cleared by a release, idle, end or drop event, or by update finding no
     * active calls.
     */
    private var floorGranted = false
    private var talker: String? = null

    fun setEmergencyRetry(retry: Boolean) {
        emergencyRetry.value = retry
    }

    /** Starts following call and call manager events; later calls do nothing. */
    fun init() {
        if (initialized) return
        initialized = true
        viewModelScope.launch {
            callEventListener.eventFlow.collect(FlowCollector { event -> onCallEvent(event) })
        }
        viewModelScope.launch {
            callManagerEventListener.events().collect(FlowCollector { event -> onCallManagerEvent(event) })
        }
    }

    /** Re-reads the active calls from the call manager, e.g. for a call already running at start. */
    fun fetchActiveCalls() {
        update(null, "fetchActiveCalls")
    }

    /** Emergency first, then a granted floor, then a call waiting for the floor, else idle. */
    fun callWidgetBackground(): CallWidgetBackground = when {
        // Uses the same order as update, but reads the last posted emergency value and
        // hasActiveCall instead of counting the active calls again.
        emergencyActive.value == true -> CallWidgetBackground.Emergency
        floorGranted -> CallWidgetBackground.Granted
        callManager.hasActiveCall() -> CallWidgetBackground.WaitingForFloor
        else -> CallWidgetBackground.Idle
    }

    private fun onCallEvent(event: CallEvent) {
        val call = event.call
        when (event) {
            is CallEvent.FloorTakenEvent -> talker = event.talker?.name
            is CallEvent.FloorGrantEvent -> floorGranted = true
            is CallEvent.FloorReleasedEvent, is CallEvent.FloorIdleEvent,
            is CallEvent.CallEndedEvent, is CallEvent.CallDroppedEvent -> { floorGranted = false; talker = null }
            else -> {}
        }
        // Events without a call keep the previous focus.
        if (call != null) focusedIndex = call.callId
        update(call, event.name)
    }

    private fun onCallManagerEvent(event: CallManagerEvent) {
        // Only call-list and emergency burst events trigger an update. They pass no call, so the
        // transmitter falls back to the first active call.
        when (event) {
            is CallManagerEvent.NewCallEvent, is CallManagerEvent.StateChangeEvent,
            is CallManagerEvent.GroupCallCanceledEvent, is CallManagerEvent.AdhocCallCanceled,
            is CallManagerEvent.EmergencyBurstCanceledEvent,
            is CallManagerEvent.EmergencyBurstDeliveryStartedEvent,
            is CallManagerEvent.EmergencyBurstDeliveryCompleteEvent -> update(null, event.name)
            else -> {}
        }
    }

    private fun update(call: CallInfo?, reason: String) {
        val active = callManager.getActiveCalls()
        val count = active?.size ?: 0
        val emergency = callManager.isEmergencyCallActive()
        // Compares against the current value, so the emergency LiveData posts only on a change;
        // callStatus, title and visibility post on every update.
        if (emergencyActive.value != emergency) {
            emergencyActive.postValue(emergency)
            emergencyState.postValue(if (emergency) EmergencyState.EMERGENCY else EmergencyState.NO_EMERGENCY)
        }
        // Clears a grant once no calls remain, even without a release event.
        if (count == 0) floorGranted = false
        // The speaking participant's name if the event's call has one, else that call, else the
        // first active call; null when there is none.
        val tx: Any? = call?.findSpeakingParticipant()?.name ?: call ?: active?.firstOrNull()
        Debugger.i("CWVM", "update reason=$reason active=$count emergency=$emergency")
        val background = when {
            emergency -> CallWidgetBackground.Emergency
            floorGranted -> CallWidgetBackground.Granted
            count > 0 -> CallWidgetBackground.WaitingForFloor
            else -> CallWidgetBackground.Idle
        }
        callStatus.postValue(CallStatusEvent(focusedIndex, tx, count, background, reason))
        // With one active call after a FloorTakenEvent that names a talker, floorGranted is false,
        // so the title is talker_talking with that name. After a FloorGrantEvent it becomes
        // transmitting whatever the talker.
        title.postValue(when {
            floorGranted -> Title(R.string.transmitting, null)
            count > 0 && talker != null -> Title(R.string.talker_talking, talker)
            else -> Title(R.string.call_idle, null)
        })
        // Shown exactly when count > 0; a null active list counts as zero.
        widgetVisibility.postValue(count > 0)
    }
}
