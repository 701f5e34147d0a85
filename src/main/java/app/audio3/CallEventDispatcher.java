/*
 * Turns events for a single CallInfo into updates of shared call-manager, PTT button and service
 * state, then fans each event out to registered CallObservers. Each event method first applies its
 * side effects on ESChatCallManager, its PttButtonStateMachine (longReleaseDelay, active) or the
 * ESChatService. It then snapshots the listener set under that set's lock and posts one callback
 * per observer to a Handler bound to the constructor's Looper. Observers therefore run later, on
 * that looper's thread, and never while this class holds the lock. Each method always delivers one
 * fixed callback, and that callback's name does not always match the method's name.
 */
package app.audio3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.core.DebugLog;
import app.listener.ListenerContracts;

import com.milalia.eptt.android.common.EmergencyMode;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.PttButtonStateMachine;
import com.milalia.eptt.android.service.ServiceStateManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.jcommon.Debugger;

public final class CallEventDispatcher implements ListenerContracts.Marker {
    private static final String TAG = "CallO";

    /**
     * Guarded by synchronizing on the set itself. Every delivery copies it to an array first, so
     * observers added or removed while callbacks are pending do not change the current round.
     */
    public final ListenerSet<CallObserver> listeners = new ListenerSet<>();
    public final CallInfo call;
    public final ESChatCallManager callManager;
    /**
     * Every observer callback is posted here, so it runs on the given looper's thread after the
     * dispatching method has already returned.
     */
    public final Handler handler;

    public CallEventDispatcher(CallInfo call, ESChatCallManager callManager, Looper looper) {
        this.call = call;
        this.callManager = callManager;
        this.handler = new Handler(looper);
    }

    /**
     * If this call is both the selected transmit call and the call at the PTT machine's selected
     * index, both floor flags are cleared and the deny tone plays. Observers then receive
     * onUnheld.
     */
    public final void floorDeny() {
        Debugger.i(TAG, "floorDeny");
        Debugger.i("ESCCallMan", "floorDeny call=" + call.getCallId());
        if (call == callManager.selectedTxCall) {
            PttButtonStateMachine pttState = callManager.selectionState;
            boolean isSelectedCall = call == pttState.callManager.findCallByIndex(pttState.selectedCallIndex);
            Debugger.i("PTTBSM", "floorDeny, isSelectedCall=" + isSelectedCall);
            if (isSelectedCall) {
                pttState.longReleaseDelay = false;
                pttState.active = false;
                pttState.pttHandler.playDenyTone();
            }
        }

        CallObserver[] arr;
        // The copy is taken under the lock so the set is not iterated while another thread adds to
        // it or removes from it.
        synchronized (this.listeners) {
            arr = this.listeners.toList().toArray(new CallObserver[0]);
        }
        Debugger.i(TAG, "deliver to " + arr.length);
        for (CallObserver listener : arr) {
            this.handler.post(listener::onUnheld);
        }
    }

    /**
     * The raw event code goes to the call manager first. Each observer then gets onFloorDenied
     * with that same code.
     */
    public final void notifyObservers(final int event) {
        Debugger.i(TAG, "callStateChange: " + event);
        this.callManager.onCallStateChanged(call, event);

        CallObserver[] arr;
        synchronized (this.listeners) {
            arr = this.listeners.toList().toArray(new CallObserver[0]);
        }
        Debugger.i(TAG, "deliver to " + arr.length);
        for (CallObserver listener : arr) {
            this.handler.post(() -> listener.onFloorDenied(event));
        }
    }

    /**
     * Only relays the position argument and the location to observers. No manager or PTT state is
     * touched.
     */
    public final void notifyLocationChanged(final int n, final LocationInfo locationInfo) {
        CallObserver[] arr;
        synchronized (this.listeners) {
            arr = this.listeners.toList().toArray(new CallObserver[0]);
        }
        Debugger.i(TAG, "deliver to " + arr.length);
        for (CallObserver listener : arr) {
            this.handler.post(() -> listener.onLocationUpdate(n, locationInfo));
        }
    }

    public final void floorTaken(final Participant newParticipant, final boolean participantChanged) {
        // The talker's name is logged through Debugger.s only when bit value 32 is set in the
        // debug filter and a participant is present. Otherwise only the bare event is logged.
        if ((DebugLog.getFilter() & 32) == 32 && newParticipant != null) {
            Debugger.s(TAG, "floorTaken, username=" + newParticipant.name);
        } else {
            Debugger.i(TAG, "floorTaken");
        }

        Configuration conf = callManager.getConfiguration();
        if (conf != null && newParticipant != null) {
            int uid = newParticipant.userId;
            // A positive id equal to the configured own id means this device holds the floor. The
            // method returns early, so there is no PTT change, broadcast, service update or
            // onFloorTaken. An id of 0 never matches, even when the configured id is also 0.
            if (uid > 0 && uid == conf.userId) {
                Debugger.i(TAG, "floorTaken for myself");
                return;
            }
        }

        Debugger.i("ESCCallMan", "floorTaken");
        if (call == callManager.selectedTxCall) {
            PttButtonStateMachine pttState = callManager.selectionState;
            CallInfo selectedCall = pttState.callManager.findCallByIndex(pttState.selectedCallIndex);
            boolean isSelectedCall = call != null && call == selectedCall;
            Debugger.i("PTTBSM", "floorTaken, isSelectedCall=" + isSelectedCall);
            // Only longReleaseDelay is cleared here. Unlike floorDeny and granted, active keeps
            // its value.
            if (isSelectedCall) {
                pttState.longReleaseDelay = false;
            }
        }
        ESChatService service = callManager.service.service;
        if (service != null) {
            // The FLOOR_TAKEN broadcast carries a talker id only when the participant is known.
            // The service then gets state 3 with the talker's name, or null when there is none.
            Bundle bundle = new Bundle();
            bundle.putInt("com.milalia.eptt.android.CALL_ID", call.getPriority());
            if (newParticipant != null) {
                bundle.putInt("com.milalia.eptt.android.TALKER_ID", newParticipant.userId);
            }
            service.serviceHelper.sendIntent("com.milalia.eptt.android.FLOOR_TAKEN", bundle);
            service.updateCall(call.getCallId(), 3, newParticipant != null ? newParticipant.name : null,
                    call.isEmergencyActive(), call.isRecordingCall());
        }

        CallObserver[] arr;
        synchronized (this.listeners) {
            arr = this.listeners.toList().toArray(new CallObserver[0]);
        }
        Debugger.i(TAG, "deliver to " + arr.length);
        // Both flags are computed once, before posting, so every observer sees the selection as it
        // stood when the event arrived, even if it changes before the callback runs.
        boolean isRxCall = this.callManager.selectedRxCall == this.call;
        boolean isTxCall = this.callManager.selectedTxCall == this.call;
        for (CallObserver listener : arr) {
            this.handler.post(() -> listener.onFloorTaken(newParticipant, participantChanged, isRxCall, isTxCall));
        }
    }

    /**
     * The steps run in order: the call manager is told first (with false as its third argument),
     * then observers get onEnded, then the service notification is refreshed. byMe is only logged
     * and forwarded to observers.
     */
    public final void callEnded(final boolean byMe, final int reason) {
        Debugger.i(TAG, "callEnded, byMe=" + byMe + ", reason=" + reason);
        this.callManager.onCallEnded(call, reason, false);

        CallObserver[] arr;
        synchronized (this.listeners) {
            arr = this.listeners.toList().toArray(new CallObserver[0]);
        }
        Debugger.i(TAG, "deliver to " + arr.length);
        for (CallObserver listener : arr) {
            this.handler.post(() -> listener.onEnded(byMe, reason));
        }

        callManager.service.updateNotification();
    }

    /**
     * Observers are posted onPriorityChanged first. The service then gets the call's current
     * position and its originator's name, or null when there is no originator.
     */
    public final void callUpdate() {
        Debugger.i(TAG, "callUpdate");

        CallObserver[] arr;
        synchronized (this.listeners) {
            arr = this.listeners.toList().toArray(new CallObserver[0]);
        }
        Debugger.i(TAG, "deliver to " + arr.length);
        for (CallObserver listener : arr) {
            this.handler.post(listener::onPriorityChanged);
        }

        Participant originator = call.getOriginator();
        ESChatService service = callManager.service.service;
        if (service != null) {
            service.updateCall(call.getCallId(), call.getPosition(),
                    originator != null ? originator.name : null, call.isEmergencyActive(), call.isRecordingCall()
            );
        }
    }

    /**
     * Setting longReleaseDelay to true makes PttMessageHandler treat the floor as held: a later
     * press requests nothing, and a release stops receiving. active is cleared because the request
     * has been answered.
     */
    public final void granted(final int n) {
        Debugger.i(TAG, "floorGrant");
        Debugger.i("ESCCallMan", "floorGrant call=" + call.getCallId());
        if (call == callManager.selectedTxCall) {
            PttButtonStateMachine pttState = callManager.selectionState;
            boolean isSelectedCall = call == pttState.callManager.findCallByIndex(pttState.selectedCallIndex);
            Debugger.i("PTTBSM", "floorGrant, isSelectedCall=" + isSelectedCall);
            if (isSelectedCall) {
                pttState.longReleaseDelay = true;
                pttState.active = false;
            }
            // Leave duty mode 0 once the floor is granted
            ServiceStateManager dutyModeManager = callManager.service.stateManager;
            // This duty-mode switch happens for any grant on the selected transmit call, even when
            // that call is not the one at the PTT machine's selected index.
            if (dutyModeManager.serviceStates.dutyMode == 0) {
                dutyModeManager.setDutyMode(1);
            }
        }
        ESChatService service = callManager.service.service;
        if (service != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("com.milalia.eptt.android.CALL_ID", call.getPriority());
            service.serviceHelper.sendIntent("com.milalia.eptt.android.FLOOR_GRANTED", bundle);
            // Unlike floorTaken, the service gets state 2 with no talker name, and the broadcast
            // carries no talker id.
            service.updateCall(call.getCallId(), 2, null, call.isEmergencyActive(), call.isRecordingCall());
        }

        CallObserver[] arr;
        synchronized (this.listeners) {
            arr = this.listeners.toList().toArray(new CallObserver[0]);
        }
        Debugger.i(TAG, "deliver to " + arr.length);
        for (CallObserver listener : arr) {
            this.handler.post(() -> listener.onFloorGrant(n));
        }
    }

    /**
     * Clears the receiver emergency in the call manager, then posts onHeld to each observer.
     */
    public final void emergencyCancel() {
        Debugger.i(TAG, "emergencyCancel");
        this.callManager.clearReceiverEmergency(call);

        CallObserver[] arr;
        synchronized (this.listeners) {
            arr = this.listeners.toList().toArray(new CallObserver[0]);
        }
        Debugger.i(TAG, "deliver to " + arr.length);
        for (CallObserver listener : arr) {
            this.handler.post(listener::onHeld);
        }
    }

    public final void emergencyStart() {
        ESChatCallManager manager = this.callManager;

        // A recording call that is not yet INITIATOR becomes the manager's emergencyCall and
        // switches to INITIATOR, even from RECEIVER. Otherwise, only a call with mode NONE becomes
        // RECEIVER. An INITIATOR call, or a non-recording RECEIVER call, keeps its mode, and audio
        // is not updated. Audio always receives the manager-wide mode, not the call's own mode.
        if (call.isRecordingCall() && call.emergencyMode != EmergencyMode.INITIATOR) {
            manager.emergencyCall = call;
            call.emergencyMode = EmergencyMode.INITIATOR;
            manager.audio.setEmergencyMode(manager.getEmergencyMode());
        } else if (call.emergencyMode == EmergencyMode.NONE) {
            call.emergencyMode = EmergencyMode.RECEIVER;
            manager.audio.setEmergencyMode(manager.getEmergencyMode());
        }

        CallObserver[] arr;
        synchronized (this.listeners) {
            arr = this.listeners.toList().toArray(new CallObserver[0]);
        }
        Debugger.i(TAG, "deliver to " + arr.length);
        // Observers receive onRinging whether or not the mode changed.
        for (CallObserver listener : arr) {
            this.handler.post(listener::onRinging);
        }
    }
}
