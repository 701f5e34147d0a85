/*
 * Wraps one call for the call manager and holds it as a ListenerContracts reference that the
 * call-reading methods cast to CallInstance. Floor and answer actions are not done directly but
 * posted as tasks on the call's event queue. Reads of session data lock the CallInstance and
 * return false, null or a default when its callData is null. The manager's selected RX call and
 * the per-call emergencyMode field drive selection and emergency acknowledgement. Instances order
 * by call id and then by title, and equals follows that order.
 */
package app.audio3;

import app.call.CallInstance;
import app.calltask.AnswerCallTask;
import app.calltask.CallSession;
import app.calltask.ReleaseFloorTask;
import app.calltask.RequestFloorTask;
import app.core.DebugLog;
import app.listener.ListenerContracts;
import com.milalia.eptt.android.common.EmergencyMode;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Talkpod;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Comparator;

public final class CallInfo implements Comparator<CallInfo> {
    public final ESChatCallManager callManager;
    public final ListenerContracts callRef;
    /**
     * Starts as NONE. acknowledgeEmergency resets it to NONE only from RECEIVER, and
     * isEmergencyCallActive is true for any other value.
     */
    public EmergencyMode emergencyMode;
    public CallEventDispatcher pendingCall;

    public CallInfo(ESChatCallManager callManager, ListenerContracts call) {
        this.emergencyMode = EmergencyMode.NONE;
        this.callManager = callManager;
        this.callRef = call;
    }

    /**
     * Turns off the endless alert before posting an AnswerCallTask on the call's event queue.
     */
    public final void releaseFloor() {
        callManager.audio.setEndlessAlert(false, false);
        CallInstance call = (CallInstance) callRef;
        call.eventQueue.post(new AnswerCallTask(call));
    }

    /**
     * Only posts a ReleaseFloorTask on the call's event queue and changes no state here.
     */
    public final void stopReceiving() {
        CallInstance call = (CallInstance) callRef;
        call.eventQueue.post(new ReleaseFloorTask(call));
    }

    /**
     * If this isn't already the manager's selected RX call, selects it with false; selection is
     * set before the RequestFloorTask is posted.
     */
    public final void selectForReceive() {
        ESChatCallManager cm = callManager;
        if (cm.selectedRxCall != this) {
            Debugger.i("ESCCall", "Auto selecting this call for RX");
            cm.setSelectedRxCall(this, false);
        }
        CallInstance call = (CallInstance) callRef;
        call.eventQueue.post(new RequestFloorTask(call));
    }

    /**
     * Reads the session title under the call's lock. With no session data or a null title it logs
     * and returns "Unknown", so the result is never null.
     */
    public final String getTitle() {
        String title;
        CallInstance call = (CallInstance) callRef;
        synchronized (call) {
            CallSession data = call.callData;
            if (data != null && data.title != null) {
                title = data.title;
            } else {
                DebugLog.debug2(2, "CI[", call.callId, "]: null call data or title");
                title = "Unknown";
            }
        }
        return title;
    }

    /**
     * Returns the callState field, the same value getCallState gives; getCallState2 is the one
     * that calls the call's getCallType.
     */
    public final int getCallType() {
        CallInstance call = (CallInstance) callRef;
        return call.callState;
    }

    public final int getCallState() {
        CallInstance call = (CallInstance) callRef;
        return call.callState;
    }

    public final int getCallState2() {
        CallInstance call = (CallInstance) callRef;
        return call.getCallType();
    }

    public final int getCallId() {
        return ((CallInstance) callRef).callId;
    }

    public final int getGroupId() {
        return ((CallInstance) callRef).getGroupId();
    }

    public final GroupList.Entry getGroupEntry() {
        return ((CallInstance) callRef).getGroupEntry();
    }

    public final Participant getOriginator() {
        Participant orig;
        CallInstance call = (CallInstance) callRef;
        synchronized (call) {
            orig = call.currentTalker;
        }
        return orig;
    }

    /** A copy of the participants, kept apart from the call's live session data. */
    public final Participant[] snapshotTarget() {
        Participant[] list = getParticipants();
        return list != null ? list.clone() : null;
    }

    /**
     * Returns the session's own participants array, not a copy, read under the call's lock; null
     * when there is no session data.
     */
    public final Participant[] getParticipants() {
        Participant[] list;
        CallInstance call = (CallInstance) callRef;
        synchronized (call) {
            CallSession cd = call.callData;
            list = cd != null ? cd.participants : null;
        }
        return list;
    }

    /**
     * Looks for the speaker under the call's lock, first among the listed participants, then falls
     * back to the originator id. The lock is released even when a return happens inside the loop.
     */
    public final Participant findSpeakingParticipant() {
        Participant speaker;
        CallInstance call = (CallInstance) callRef;
        synchronized (call) {
            CallSession cd = call.callData;
            if (cd != null && cd.participants != null) {
                for (Participant p : cd.participants) {
                    CallSession cd3 = call.callData;
                    int originator = cd3.originatorId;
                    // A known originator id (above 0) picks the participant with that userId.
                    if (originator > 0 && p.userId == originator) {
                        return p;
                    }
                    // With no originator id, a two-party call's speaker is whoever isn't the local
                    // user. For example, participants 5 and 7 with myUserId 5 give 7.
                    if (originator <= 0 && cd3.participants.length == 2 && p.userId != call.myUserId) {
                        return p;
                    }
                }
            }
            // Reached when no listed participant matched. A positive originator id yields a new
            // Participant with index -1, that userId and state JOINED; otherwise the result is
            // null.
            CallSession cd2 = call.callData;
            if (cd2 != null && cd2.originatorId > 0) {
                DebugLog.debug2(2, "CI[", call.callId, "]: Return fake participant for originator");
                speaker = new Participant();
                speaker.index = -1;
                speaker.userId = call.callData.originatorId;
                speaker.state = Participant.State.JOINED;
            } else {
                speaker = null;
            }
        }
        return speaker;
    }

    /**
     * This and the next three flag readers lock the call and return false while callData is null.
     */
    public final boolean isFloorHeld() {
        CallInstance call = (CallInstance) callRef;
        boolean r;
        synchronized (call) {
            CallSession cd = call.callData;
            r = cd != null && cd.floorHeld;
        }
        return r;
    }

    public final boolean isPrivate() {
        boolean r;
        CallInstance call = (CallInstance) callRef;
        synchronized (call) {
            CallSession cd = call.callData;
            r = cd != null && cd.privateCall;
        }
        return r;
    }

    /** Whether the call's session takes messages; false while it has no session data. */
    public final boolean hasRxMessages() {
        boolean r;
        CallInstance call = (CallInstance) callRef;
        synchronized (call) {
            CallSession cd = call.callData;
            r = cd != null && cd.rxMessages;
        }
        return r;
    }

    public final boolean isHeld() {
        boolean r;
        CallInstance call = (CallInstance) callRef;
        synchronized (call) {
            CallSession cd = call.callData;
            r = cd != null && cd.held;
        }
        return r;
    }

    /**
     * True when the call is a group call; isGroup returns the same check.
     */
    public final boolean isConnected() {
        CallInstance call = (CallInstance) callRef;
        return call.isGroupCall();
    }

    /**
     * Compares by identity with the manager's selected RX call, not through equals.
     */
    public final boolean isActiveCall() {
        ESChatCallManager a = callManager;
        return a.selectedRxCall == this;
    }

    /**
     * Returns the call's isEmergency result.
     */
    public final boolean isRecordingCall() {
        CallInstance call = (CallInstance) callRef;
        return call.isEmergency();
    }

    /**
     * Returns the call's isAdhocCall result.
     */
    public final boolean isMonitoring() {
        CallInstance call = (CallInstance) callRef;
        return call.isAdhocCall();
    }

    /**
     * Only a call whose isRecordingCall is false and whose mode is RECEIVER can be acknowledged,
     * and it drops to NONE. If the manager's getEmergencyMode then returns NONE, the audio leaves
     * emergency mode, and Talkpod platforms also refresh service calls. Any other case only logs a
     * warning.
     */
    public final void acknowledgeEmergency() {
        if (!isRecordingCall() && emergencyMode == EmergencyMode.RECEIVER) {
            emergencyMode = EmergencyMode.NONE;
            ESChatCallManager cm = callManager;
            EmergencyMode esm = EmergencyMode.NONE;
            if (cm.getEmergencyMode() == esm) {
                Debugger.i("ESCCallMan", "No other emergency calls. Out of emergency mode");
                cm.audio.setEmergencyMode(esm);
                if (PlatformTunablesHelper.tunables() instanceof Talkpod) {
                    cm.updateServiceCalls();
                }
            }
        } else {
            Debugger.w("ESCCall", "Can't ack emergency on this call");
        }
    }

    /**
     * For call type 1 it first turns off the endless alert, then schedules the call's end with the
     * given mode.
     */
    public final void setMode(int mode) {
        CallInstance call = (CallInstance) callRef;
        if (call.getCallType() == 1) {
            callManager.audio.setEndlessAlert(false, false);
        }
        call.scheduleEndCall(mode);
    }

    @Override
    public final int compare(CallInfo lhs, CallInfo rhs) {
        int id1 = lhs != null ? lhs.getCallId() : -1;
        int id2 = rhs != null ? rhs.getCallId() : -1;
        if (id1 == id2) {
            if (id1 >= 0)
                return lhs.getTitle().compareTo(rhs.getTitle());
            return 0;
        } else {
            return id1 > id2 ? 1 : -1;
        }
    }

    /**
     * Position and priority are read straight from the call's callProc.
     */
    public final int getPosition() {
        return ((CallInstance) callRef).callProc.position;
    }

    public final int getPriority() {
        return ((CallInstance) callRef).callProc.priority;
    }

    public final boolean isGroup() {
        return ((CallInstance) callRef).isGroupCall();
    }

    /** Whether the app asked for this call (its session is the one the call manager built). */
    public final boolean isMobileOriginated() {
        CallInstance call = (CallInstance) callRef;
        synchronized (call) {
            CallSession cd = call.callData;
            return cd != null && cd.active;
        }
    }

    public final boolean isEmergencyActive() {
        return ((CallInstance) callRef).isEmergencyActive();
    }

    /** An emergency call puts its channel ahead of the user's own channel order. */
    public final boolean overridesUserSort() {
        return isEmergencyCallActive();
    }

    public final boolean isEmergencyCallActive() {
        // Logs at verbose level on every call, since overridesUserSort goes through here too.
        Debugger.v("ESCCall", "isEmergencyCallActive: " + emergencyMode);
        return emergencyMode != EmergencyMode.NONE;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof CallInfo) && CallInfo.this.compare(this, (CallInfo) obj) == 0;
    }
}
