/*
 * Runs one call as a state machine. Eight CallState2 objects, one per CallStateId, are created up
 * front, and currentState points at one of them; changeState swaps it, running exit on the old
 * state and enter on the new. The constructor installs a SodListener, which forwards each signal
 * the DataPlaneSession decodes to currentState, so the same signal may be ignored, only
 * acknowledged, or may change the call, depending on the state. Floor position is tracked beside
 * the call state, and the floor, supervision and Bye/Cancel resend timers all go through the
 * AlarmTimerManager behind timer. A move to IDLE, OFFLINE or STOPPED cancels those timers, closes
 * the media socket and, except for STOPPED, reports the end of a live call.
 */
package app.call;

import app.core.Chunks;
import app.core.DebugLog;
import app.core.TimerTypes;
import app.core3.AlarmTimerManager;
import app.location.LocationPacket;
import app.location.PacketProtocol;

import com.milalia.eptt.core.common.CallState;
import com.milalia.eptt.core.common.CallTimers;
import com.milalia.eptt.core.common.EmergencyState;
import com.milalia.eptt.core.common.FloorState;
import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.core.common.VoiceQualityRxReport;
import com.milalia.eptt.core.common.VoiceQualityTxReport;

import dataplane.DataPlaneSession;

import java.util.Vector;

/**
 * The per-call state machine. The call is set up over the signalling connection (an invite and
 * its Trying); from then on it is driven by the signalling carried on the data plane (SoD): Ok,
 * Ringing, floor grant, deny, taken, idle and revoke, Bye and Cancel. Each state is a CallState2;
 * the floor has its own position, a FloorState (QUEUED: a request waits until the call is up).
 * Events reach the call through the listener.
 */
public final class CallProcessor {

    /**
     * state holds id.ordinal(), so reordering these constants changes that int.
     */
    public enum CallStateId {
        IDLE, TRYING, RINGING, CONNECTED, BYE, CANCEL, STOPPED, OFFLINE
    }

    /** What the call instance is told. */
    public interface CallProcessorListener {
        void onCallEnded(int reason);
        /**
         * Exactly one of the three floor-taken callbacks fires per taken signal: onFloorTakenV13
         * when a uid above 0 is known, otherwise onFloorTakenName when a name is, otherwise this
         * one. The shown callers pass version -1.
         */
        void onFloorTaken(int participantIndex, boolean emergency, int priority);
        void onFloorTakenName(int version, int participantIndex, String name, boolean emergency, int priority);
        void onFloorTakenV13(int version, int uid, String name, boolean emergency, int priority);
        void onFloorIdle();
        void onFloorGrant(int priority);
        void onFloorRevoke();
        /**
         * Returning false makes startMediaPlane report error 1 and end the call with reason 12.
         */
        boolean onMediaStart(LocationPacket desc, int qos);
        void onGroupName(String name);
        void onEmergencyState(EmergencyState state, int listVersion, int[] uids);
        void onEmergencyStateV13(EmergencyState state, int listVersion, int[] uids);
        /**
         * true when ConnectedState.enter sees an emergency call; false when a live call ends while
         * it was raised; and, after an emergency state ack, whether EMERGENCY was sent.
         */
        void onEmergencyFlag(boolean emergencyCall);
        void onFloorDeny();
        void onVoiceQualityRx(boolean log, VoiceQualityRxReport report);
        void onVoiceQualityTx(boolean log, VoiceQualityTxReport report);
        /**
         * Codes used here: 1 MediaStart, 2 Crypto, 4 Recorder, 5 Supervision, 6
         * EmergencyStateNack.
         */
        void onCallError(int errType, String errInfo);
    }

    public final int instanceId;
    /**
     * Every set and cancel casts this to AlarmTimerManager, so it must be one.
     */
    public final TimerTypes timer;
    public final Chunks transport;
    public final PacketProtocol protocol;
    /**
     * Its listener is replaced in the constructor. Its running flag, state and socket are reset
     * whenever the call moves to IDLE, OFFLINE or STOPPED.
     */
    public final DataPlaneSession dataPlane;
    /**
     * May be null; every callback site checks it first. A null listener makes startMediaPlane
     * treat media start as failed.
     */
    public CallProcessorListener listener;
    /** The call this processor runs; set by the call. */
    public CallInstance instance;
    public Object locationSource;

    /**
     * Each state object is created once and reused, so fields such as reason and pendingPacket
     * keep their last values across visits.
     */
    public final CallState2 idleState = new CallState2(CallStateId.IDLE);
    public final TryingState tryingState = new TryingState();
    public final RingingState ringingState = new RingingState();
    public final ConnectedState connectedState = new ConnectedState();
    public final ByeState byeState = new ByeState();
    public final CancelState cancelState = new CancelState();
    public final CallState2 stoppedState = new CallState2(CallStateId.STOPPED);
    public final CallState2 offlineState = new CallState2(CallStateId.OFFLINE);
    public CallState2 currentState = idleState;
    /** currentState's ordinal. */
    public int state = 0;

    /**
     * -1 until setIds runs; after that it is the new id if that is above 0, else the old one.
     */
    public int callId = -1;
    public int remoteCallId = -1;
    public int remoteCallIdV13 = -1;
    public String callName;
    /**
     * Kept separately from the call state; changeState resets it to IDLE on every move to a
     * resting state.
     */
    public int position = FloorState.IDLE;
    public int priority = 0;
    public int mediaMode = 0;
    public boolean isEmergency = false;
    public EmergencyState emergencyState = EmergencyState.NO_EMERGENCY;
    /**
     * Set when ConnectedState.enter raises the emergency flag, so the flag is raised only once.
     * Cleared, and the flag lowered, when the live call ends.
     */
    public boolean callbackActive = false;
    /**
     * Defaults are used until startMediaPlane receives non-null CallTimers.
     */
    public CallTimers timers = new CallTimers();

    /**
     * The last sequence number drawn. nextSeq keeps it in 0..255.
     */
    public int txSeq = 0;
    /**
     * Sequence of the last floor request. Resends reuse it, and onAckMsg sets it to -1 when that
     * sequence is acknowledged.
     */
    public int pendingId = -1;
    /**
     * Sequence numbers of the last Trying, Ringing, Ok and presence notify handled.
     */
    public int lastTryingMsgId = -1;
    public int lastRingingMsgId = -1;
    public int lastOkMsgId = -1;
    public int lastNotifyId = -1;
    /** Floor requests made before the call is up, sent when it is. */
    public final Vector<int[]> requestQueue = new Vector<>();
    public int floorResends = 0;

    /**
     * txVoicePacketCount is zeroed on each grant and after each release report.
     */
    public final VoiceQualityTxReport txReport = new VoiceQualityTxReport();
    public final VoiceQualityRxReport rxReport = new VoiceQualityRxReport();
    public long rxStartTime = 0;
    public int rxSampleCount = 0;
    public int rxDelaySum = 0;
    public int rxMaxDelay = 0;

    /**
     * Created once; reset decides each time whether to arm it or cancel it.
     */
    public final SupervisionTimer supervisionTimer = new SupervisionTimer();
    public final FloorResendTimer floorResendTimer = new FloorResendTimer();

    /**
     * From here on, signals from this data plane session reach this processor's current state.
     */
    public CallProcessor(int instanceId, TimerTypes timer, Chunks transport, PacketProtocol protocol, DataPlaneSession dataPlane) {
        this.instanceId = instanceId;
        this.timer = timer;
        this.transport = transport;
        this.protocol = protocol;
        this.dataPlane = dataPlane;
        dataPlane.listener = new SodListener(this);
    }

    public final CallStateId getState() {
        return currentState.currentState();
    }

    /**
     * Increments, then wraps: the first call returns 1, and after 255 comes 0.
     */
    public final int nextSeq() {
        txSeq = (txSeq + 1) % 256;
        return txSeq;
    }

    /**
     * Any id without its own case, that is IDLE, maps to idleState.
     */
    public final void changeState(CallStateId id, int reason) {
        CallState2 next;
        switch (id) {
            case TRYING: next = tryingState; break;
            case RINGING: next = ringingState; break;
            case CONNECTED: next = connectedState; break;
            case BYE: next = byeState; break;
            case CANCEL: next = cancelState; break;
            case STOPPED: next = stoppedState; break;
            case OFFLINE: next = offlineState; break;
            default: next = idleState; break;
        }
        // Read before the swap, so the live check below sees the state being left.
        CallStateId old = currentState.currentState();
        DebugLog.debug5(4, "CP[", instanceId, "]: State Change: ", old, "->", id);
        // currentState and state already name the new state when enter runs, so the supervision
        // reset in ConnectedState.enter sees CONNECTED.
        currentState.exit();
        currentState = next;
        state = id.ordinal();
        next.enter();
        // Only leaving one of these five active states counts as a call ending. IDLE to IDLE, as
        // from endCall on an idle call, reports nothing.
        boolean wasLive = old == CallStateId.TRYING || old == CallStateId.RINGING || old == CallStateId.CONNECTED
                || old == CallStateId.BYE || old == CallStateId.CANCEL;
        // Any of the three resting states tears down timers, floor, queued requests and the media
        // socket, whether or not the call was live.
        if (id == CallStateId.IDLE || id == CallStateId.OFFLINE || id == CallStateId.STOPPED) {
            cancelTimers();
            position = FloorState.IDLE;
            requestQueue.clear();
            dataPlane.running = false;
            dataPlane.setState(0);
            if (dataPlane.socket != null) {
                dataPlane.socket.close();
                dataPlane.socket = null;
            }
            // STOPPED tears down quietly. IDLE or OFFLINE after a live state tells the listener:
            // first it lowers an active emergency flag, then it calls onCallEnded with reason.
            if (wasLive && id != CallStateId.STOPPED && listener != null) {
                if (callbackActive) {
                    callbackActive = false;
                    listener.onEmergencyFlag(false);
                }
                listener.onCallEnded(reason);
            }
        }
        // Maps to the instance's coarser CallState: CONNECTED, RINGING and TRYING become
        // CONNECTED, ALERTING and SETUP; BYE and CANCEL keep the instance's current value; IDLE
        // and OFFLINE become IDLE. STOPPED leaves it alone.
        if (instance != null && id != CallStateId.STOPPED) {
            // The call's own state, a CallState.
            int callState = id == CallStateId.CONNECTED ? CallState.CONNECTED : id == CallStateId.RINGING ? CallState.ALERTING
                    : id == CallStateId.TRYING ? CallState.SETUP : id == CallStateId.BYE || id == CallStateId.CANCEL ? instance.callState : CallState.IDLE;
            // setCallState runs only on a real change, so BYE and CANCEL never call it.
            if (callState != instance.callState) {
                instance.setCallState(callState);
            }
        }
    }

    /** Ends the call: Bye once connected, Cancel while it is being set up. */
    public final void endCall(int reason) {
        CallStateId id = getState();
        if (id == CallStateId.CONNECTED) {
            // Stored on the state, so the later move to IDLE, whether after the ack, a crossing
            // Bye or the last resend, reports this reason.
            byeState.reason = reason;
            changeState(CallStateId.BYE, reason);
        } else if (id == CallStateId.TRYING || id == CallStateId.RINGING) {
            // Set before changeState because CancelState.enter puts this reason into the Cancel it
            // sends.
            cancelState.reason = reason;
            changeState(CallStateId.CANCEL, reason);
        } else if (id == CallStateId.BYE || id == CallStateId.CANCEL) {
            // A second end request while ending does nothing; the pending Bye or Cancel keeps its
            // first reason.
            DebugLog.debug2(8, "CP[", instanceId, "]: already ending");
        } else {
            // From IDLE, STOPPED or OFFLINE this is a plain move to IDLE; since the old state was
            // not live, no onCallEnded is sent.
            changeState(CallStateId.IDLE, reason);
        }
    }

    /** The user lets go of the floor. */
    public final void floorRelease() {
        switch (position) {
            // A queued request never reached the network, so clearing the queue is enough.
            case FloorState.QUEUED:
                requestQueue.clear();
                position = FloorState.IDLE;
                break;
            // A pending request is withdrawn under a new sequence, and its resends stop.
            case FloorState.REQUESTED:
                cancelFloorResend();
                dataPlane.sendFloorRelease(nextSeq(), txReport);
                position = FloorState.IDLE;
                break;
            case FloorState.GRANTED:
                // Voice still queued is sent first; the data plane reports onPendingRelease when
                // it has gone, and the release follows.
                if (dataPlane.state == 3 || dataPlane.state == 4 || dataPlane.state == 1 || dataPlane.state == 2) {
                    position = FloorState.RELEASING;
                } else {
                    // Nothing is waiting to go out, so the release is sent at once.
                    sendRelease();
                }
                break;
            // Any other position, such as TAKEN or RELEASING, has nothing of ours to let go.
            default:
                break;
        }
    }

    /**
     * Shared by floorRelease, ByeState.enter and onPendingRelease. It sends the release, reports
     * transmit quality for the talk burst, and zeroes the packet count for the next burst.
     */
    public final void sendRelease() {
        dataPlane.sendFloorRelease(nextSeq(), txReport);
        if (listener != null) {
            listener.onVoiceQualityTx(true, txReport);
        }
        txReport.txVoicePacketCount = 0;
        position = FloorState.IDLE;
    }

    /**
     * Each of the three call-start paths calls this right after setIds and the state change.
     */
    public final void startMediaPlane(LocationPacket desc, CallTimers callTimers, int initialSeq) {
        if (callTimers != null) {
            timers = callTimers;
        }
        // The data plane gets the old-style remote id, which may differ from callId.
        dataPlane.callId = remoteCallId;
        dataPlane.resetSequences();
        // A null descriptor, no listener or a refusing listener all count as failure: error 1,
        // then endCall(12), which sends a Cancel from TRYING or RINGING and a Bye from CONNECTED.
        if (desc == null || listener == null || !listener.onMediaStart(desc, mediaMode)) {
            DebugLog.debug2(1, "CP[", instanceId, "]: media start failed");
            if (listener != null) {
                listener.onCallError(1, "MediaStart");
            }
            endCall(12);
            return;
        }
        // The descriptor is stored only on success. The supervision timer is then armed or
        // cancelled for the state just entered.
        dataPlane.descriptor = desc;
        supervisionTimer.reset();
    }

    /**
     * Example: setIds(7, 0) gives remoteCallId 7, remoteCallIdV13 0 and callId 7; setIds(7, 42)
     * gives callId 42.
     */
    public final void setIds(int oldCallId, int newCallId) {
        remoteCallId = oldCallId;
        remoteCallIdV13 = newCallId;
        callId = newCallId > 0 ? newCallId : oldCallId;
        priority = callId;
    }

    /**
     * Stops all four timers; changeState calls this on every move to a resting state.
     */
    public final void cancelTimers() {
        ((AlarmTimerManager) timer).cancelTimer(supervisionTimer);
        cancelFloorResend();
        ((AlarmTimerManager) timer).cancelTimer(byeState.resend);
        ((AlarmTimerManager) timer).cancelTimer(cancelState.resend);
    }

    public final void cancelFloorResend() {
        // Zeroing the count lets the next request start a fresh round of resends.
        floorResends = 0;
        ((AlarmTimerManager) timer).cancelTimer(floorResendTimer);
    }

    /**
     * Used by ConnectedState both for a direct request and for the one queued while trying.
     */
    public final void sendFloorRequest(int[] emergencyIds) {
        String name = instance != null ? instance.myName : null;
        dataPlane.sendFloorRequest(nextSeq(), name, emergencyIds);
        // Kept on the timer, so each resend repeats the same emergency list.
        floorResendTimer.ids = emergencyIds;
        position = FloorState.REQUESTED;
        // Read after nextSeq has advanced txSeq, so it equals the sequence just sent.
        pendingId = txSeq;
        floorResends = 0;
        ((AlarmTimerManager) timer).setTimer(floorResendTimer, timers.floorResendTimer);
    }

    /** Resends an unanswered floor request; after maxFloorResends the request is given up. */
    public final class FloorResendTimer extends TimerTypes.TimerTask2 {
        public int[] ids;

        @Override
        public final void expired() {
            // A grant, deny, taken, idle or revoke moves position away from REQUESTED, so a late
            // expiry is ignored.
            if (position != FloorState.REQUESTED) {
                return;
            }
            // Pre-increment: with maxFloorResends 3, expiries 1 to 3 resend and the fourth gives
            // up. At most three resends follow the first request.
            if (++floorResends > timers.maxFloorResends) {
                DebugLog.debug2(2, "CP[", instanceId, "]: no answer to floor request");
                // To the listener, giving up looks like a deny.
                position = FloorState.IDLE;
                if (listener != null) {
                    listener.onFloorDeny();
                }
                return;
            }
            String name = instance != null ? instance.myName : null;
            // Reuses pendingId instead of drawing a new sequence.
            dataPlane.sendFloorRequest(pendingId, name, ids);
            ((AlarmTimerManager) timer).setTimer(this, timers.floorResendTimer);
        }
    }

    /**
     * Ends a call from which nothing has been heard for the supervision time, while it is being
     * set up or while someone else holds the floor (the server then sends voice or pings).
     */
    public final class SupervisionTimer extends TimerTypes.TimerTask2 {
        /**
         * Whether the timer runs depends on the moment of the call. That is why the state and
         * floor handlers re-run this on each change.
         */
        public final void reset() {
            CallStateId id = getState();
            boolean supervised = id == CallStateId.TRYING || id == CallStateId.RINGING
                    || (id == CallStateId.CONNECTED && position == FloorState.TAKEN);
            // A supervisionTimer of 0 or less, a stopped data plane, or any other state or floor
            // position cancels the timer. Each reset while supervised restarts the full period.
            if (timers.supervisionTimer > 0 && dataPlane.running && supervised) {
                ((AlarmTimerManager) timer).setTimer(this, timers.supervisionTimer);
            } else {
                ((AlarmTimerManager) timer).cancelTimer(this);
            }
        }

        @Override
        public final void expired() {
            CallStateId id = getState();
            // The same conditions are checked again, since the state may have moved on without a
            // reset.
            if (id == CallStateId.TRYING || id == CallStateId.RINGING || (id == CallStateId.CONNECTED && position == FloorState.TAKEN)) {
                DebugLog.debug2(2, "CP[", instanceId, "]: supervision timeout");
                if (listener != null) {
                    listener.onCallError(5, "Supervision");
                }
                // Goes straight to IDLE with reason 12, with no Bye or Cancel; changeState tears
                // the media down.
                changeState(CallStateId.IDLE, 12);
            }
        }
    }

    /** A signal that is resent until acknowledged, then the call goes idle. */
    public final class ResendTimer extends TimerTypes.TimerTask2 {
        /**
         * ByeState and CancelState each own one; their enter zeroes count.
         */
        public final CallState2 owner;
        public int count;

        public ResendTimer(CallState2 owner) {
            this.owner = owner;
        }

        @Override
        public final void expired() {
            // An expiry after the owner was left, for instance after its ack moved the call to
            // IDLE, does nothing.
            if (currentState != owner) {
                return;
            }
            // With maxResends 2, expiries 1 and 2 resend, and the third gives up to IDLE with the
            // owner's reason.
            if (++count > timers.maxResends) {
                changeState(CallStateId.IDLE, owner.reason);
                return;
            }
            owner.resendSignal();
            ((AlarmTimerManager) timer).setTimer(this, timers.resendTimer);
        }
    }

    /**
     * A state. The base class is what IDLE, STOPPED and OFFLINE do: nothing but accept a new call.
     */
    public class CallState2 {
        public final CallStateId id;
        /**
         * Set by RingingState.canAnswer and CancelState.enter; onRingingAck clears the ringing
         * state's copy.
         */
        public Packet pendingPacket;
        public int reason;

        public CallState2(CallStateId id) {
            this.id = id;
        }

        public final CallStateId currentState() {
            return id;
        }

        public void enter() {
        }

        public void exit() {
        }

        public void markActivity() {
            supervisionTimer.reset();
        }

        /**
         * Resends the held packet. ByeState overrides this to send a fresh Bye with its saved
         * sequence.
         */
        public void resendSignal() {
            dataPlane.resendPacket(pendingPacket);
        }

        public void refresh() {
        }

        /**
         * Outside CONNECTED the flag is only recorded; ConnectedState also sends the emergency
         * state.
         */
        public void onSetEmergency() {
            isEmergency = true;
        }

        /**
         * Only RingingState answers. Elsewhere, false means nothing was sent.
         */
        public boolean canAnswer() {
            return false;
        }

        /**
         * TryingState queues the request and ConnectedState sends it, both returning true.
         * Everywhere else it is refused.
         */
        public boolean requestFloor(int[] emergencyIds) {
            return false;
        }

        /** An invite of ours got its Trying: the call is set up on the server. */
        public void attachCall(int seq, int oldCallId, int newCallId, LocationPacket desc, CallTimers callTimers, int initialSeq, boolean emergency) {
            // Only an idle processor accepts a new call; in any other state the event is dropped.
            if (id != CallStateId.IDLE) {
                return;
            }
            lastTryingMsgId = seq;
            setIds(oldCallId, newCallId);
            isEmergency = emergency;
            // The state changes before startMediaPlane, so the supervision check inside it sees
            // TRYING.
            changeState(CallStateId.TRYING, 0);
            startMediaPlane(desc, callTimers, initialSeq);
        }

        /** An incoming group call. */
        public void startMedia(int seq, int oldCallId, int newCallId, boolean inviteFlag, boolean reinvite, boolean emergency,
                               LocationPacket desc, CallTimers callTimers, int initialSeq, int originatorUid, int groupId) {
            if (id != CallStateId.IDLE) {
                return;
            }
            lastTryingMsgId = seq;
            setIds(oldCallId, newCallId);
            // Set before changeState because ConnectedState.enter reads it to raise the emergency
            // flag.
            isEmergency = emergency;
            if (instance != null) {
                // The instance learns of the group invite before the state change moves it to
                // CONNECTED.
                instance.groupInvite(inviteFlag, reinvite, originatorUid, groupId, false);
            }
            changeState(CallStateId.CONNECTED, 0);
            startMediaPlane(desc, callTimers, initialSeq);
        }

        /** An incoming private or ad-hoc call; an alert call (type 1) rings until answered. */
        public void onInvite(int seq, int oldCallId, int newCallId, boolean reinvite, int callType, LocationPacket desc,
                             CallTimers callTimers, int initialSeq, int originatorUid, int listVersion, int[] contactIds,
                             int[] uids, byte[] remoteFlags) {
            // A repeated invite while a call runs is logged and ignored, not answered.
            if (id != CallStateId.IDLE) {
                DebugLog.debug2(8, "CP[", instanceId, "]: repeated invite");
                return;
            }
            lastTryingMsgId = seq;
            setIds(oldCallId, newCallId);
            if (instance != null) {
                instance.adhocInvite(reinvite, callType, originatorUid, listVersion, contactIds, uids, remoteFlags, false);
            }
            // Example: callType 1 leads to RINGING; any other type goes straight to CONNECTED.
            changeState(callType == 1 ? CallStateId.RINGING : CallStateId.CONNECTED, 0);
            startMediaPlane(desc, callTimers, initialSeq);
        }

        // ---- signals on the data plane; by default only acknowledged ----

        public void onConnected() {
        }

        public void onOk(int seq) {
            dataPlane.sendAck(seq);
        }

        /**
         * Records the sequence and acks it in every state; TryingState adds nothing.
         */
        public void onRinging(int seq) {
            lastRingingMsgId = seq;
            dataPlane.sendRingingAck(seq);
        }

        /**
         * The peer's Bye is acked and ends the call with the peer's reason in every state except
         * ByeState, which overrides it.
         */
        public void onBye(int seq, int reason) {
            dataPlane.sendByeAck(seq);
            changeState(CallStateId.IDLE, reason);
        }

        public void onCancel(int seq, int reason) {
            dataPlane.sendCancelAck(seq);
            changeState(CallStateId.IDLE, reason);
        }

        /**
         * An ack that arrives when no Bye or Cancel is pending is ignored.
         */
        public void onByeAck(int seq) {
        }

        public void onCancelAck(int seq) {
        }

        /**
         * In states other than CONNECTED and TRYING, a grant is only acknowledged, not taken.
         */
        public void onFloorGrant(int seq, int grantId) {
            dataPlane.sendAck(seq);
        }

        public void onFloorDeny(int seq) {
            dataPlane.sendAck(seq);
        }

        public void onFloorTaken(int seq, int index, String name, int uid, int livePos) {
            dataPlane.sendFloorTakenAck(seq);
        }

        public void onFloorIdle(int seq) {
            dataPlane.sendAck(seq);
        }

        public void onFloorRevoke(int seq) {
            dataPlane.sendAck(seq);
        }

        public void onNotify(int seq, int version, int[] states) {
            dataPlane.sendAck(seq);
        }
    }

    /** Our invite was answered with Trying; the call is up once the media plane is. */
    public final class TryingState extends CallState2 {
        public TryingState() {
            super(CallStateId.TRYING);
        }

        @Override
        public boolean requestFloor(int[] emergencyIds) {
            // Several requests collapse to the last one, because ConnectedState.enter sends only
            // the last. A null list is stored as an empty array and turned back into null when
            // sent.
            requestQueue.addElement(emergencyIds != null ? emergencyIds : new int[0]);
            position = FloorState.QUEUED;
            return true;
        }

        @Override
        public void onConnected() {
            // An alert call of ours is up only once the called user answers (OK).
            if (instance == null || instance.getCallType() != 1) {
                changeState(CallStateId.CONNECTED, 0);
            }
        }

        /**
         * Any Ok while trying means the call is up.
         */
        @Override
        public void onOk(int seq) {
            lastOkMsgId = seq;
            dataPlane.sendAck(seq);
            changeState(CallStateId.CONNECTED, 0);
        }

        @Override
        public void onRinging(int seq) {
            super.onRinging(seq);
        }

        @Override
        public void onNotify(int seq, int version, int[] states) {
            // Acked with the real seq, then replayed in CONNECTED with seq -1 so that it is not
            // acked twice.
            dataPlane.sendAck(seq);
            changeState(CallStateId.CONNECTED, 0);
            connectedState.onNotify(-1, version, states);
        }

        @Override
        public void onFloorGrant(int seq, int grantId) {
            // If a request was queued, ConnectedState.enter sends it during this change and
            // position becomes REQUESTED, so the forwarded grant is accepted. With nothing queued,
            // the grant is acked and handed straight back.
            changeState(CallStateId.CONNECTED, 0);
            connectedState.onFloorGrant(seq, grantId);
        }

        @Override
        public void onFloorTaken(int seq, int index, String name, int uid, int livePos) {
            // The state changes first, so ConnectedState acks and handles the taken signal as if
            // it had arrived there.
            changeState(CallStateId.CONNECTED, 0);
            connectedState.onFloorTaken(seq, index, name, uid, livePos);
        }
    }

    /** An incoming alert call rings until the user answers. */
    public final class RingingState extends CallState2 {
        public int answerSeq;

        public RingingState() {
            super(CallStateId.RINGING);
        }

        /**
         * Sends Ok under a new sequence, keeps the packet for resending, and moves to CONNECTED at
         * once without waiting for an ack.
         */
        @Override
        public boolean canAnswer() {
            answerSeq = nextSeq();
            pendingPacket = dataPlane.sendOk(answerSeq);
            changeState(CallStateId.CONNECTED, 0);
            return true;
        }

        @Override
        public boolean requestFloor(int[] emergencyIds) {
            return false;
        }
    }

    /** The call is up: the floor moves between the members. */
    public final class ConnectedState extends CallState2 {
        public ConnectedState() {
            super(CallStateId.CONNECTED);
        }

        /**
         * Order: supervision first, then the emergency flag, then the queued floor request, whose
         * send sets position to REQUESTED.
         */
        @Override
        public void enter() {
            supervisionTimer.reset();
            if (isEmergency && !callbackActive && listener != null) {
                callbackActive = true;
                listener.onEmergencyFlag(true);
            }
            if (!requestQueue.isEmpty()) {
                // Only the last queued request is sent; an empty array means no ids were given and
                // becomes null.
                int[] ids = requestQueue.lastElement();
                requestQueue.clear();
                sendFloorRequest(ids.length > 0 ? ids : null);
            }
        }

        @Override
        public void onSetEmergency() {
            super.onSetEmergency();
            // The ack or nack for this comes back through SodListener.
            dataPlane.sendEmergencyState(nextSeq(), emergencyState);
        }

        @Override
        public void refresh() {
            // Resends the current emergencyState under a new sequence.
            dataPlane.sendEmergencyState(nextSeq(), emergencyState);
        }

        @Override
        public boolean requestFloor(int[] emergencyIds) {
            // A request while one is pending, or while we hold the floor, returns true without
            // sending. From any other position a new request goes out.
            if (position == FloorState.REQUESTED || position == FloorState.GRANTED) {
                return true;
            }
            sendFloorRequest(emergencyIds);
            return true;
        }

        @Override
        public void onOk(int seq) {
            lastOkMsgId = seq;
            dataPlane.sendAck(seq);
        }

        @Override
        public void onFloorGrant(int seq, int grantId) {
            // Any answer to the request stops its resends first.
            cancelFloorResend();
            if (position == FloorState.GRANTED) {
                // A repeated grant for the floor we hold is only acknowledged again.
                dataPlane.sendFloorGrantAck(seq, null, txReport);
                return;
            }
            if (position != FloorState.REQUESTED) {
                // A grant for a request that was let go already is handed straight back.
                dataPlane.sendFloorGrantAck(seq, null, txReport);
                dataPlane.sendFloorRelease(nextSeq(), txReport);
                return;
            }
            // position becomes GRANTED before the ack and the listener call, and sending starts
            // last with grantId.
            position = FloorState.GRANTED;
            txReport.txVoicePacketCount = 0;
            dataPlane.sendFloorGrantAck(seq, null, txReport);
            if (listener != null) {
                listener.onFloorGrant(grantId);
            }
            dataPlane.startSending(grantId);
        }

        @Override
        public void onFloorDeny(int seq) {
            cancelFloorResend();
            dataPlane.sendAck(seq);
            position = FloorState.IDLE;
            if (listener != null) {
                listener.onFloorDeny();
            }
        }

        @Override
        public void onFloorTaken(int seq, int index, String name, int uid, int livePos) {
            cancelFloorResend();
            dataPlane.sendFloorTakenAck(seq);
            // TAKEN makes supervision apply, so silence for the supervision period ends the call.
            position = FloorState.TAKEN;
            rxStartTime = 0;
            supervisionTimer.reset();
            if (listener == null) {
                return;
            }
            if (uid > 0) {
                listener.onFloorTakenV13(-1, uid, name, isEmergency, livePos);
            } else if (name != null) {
                listener.onFloorTakenName(-1, index, name, isEmergency, livePos);
            } else {
                listener.onFloorTaken(index, isEmergency, livePos);
            }
        }

        @Override
        public void onFloorIdle(int seq) {
            cancelFloorResend();
            dataPlane.sendAck(seq);
            // The receive report is sent only if someone else held the floor. The reset after it
            // then cancels supervision, since position is no longer TAKEN.
            if (position == FloorState.TAKEN && listener != null) {
                listener.onVoiceQualityRx(true, rxReport);
            }
            position = FloorState.IDLE;
            supervisionTimer.reset();
            if (listener != null) {
                listener.onFloorIdle();
            }
        }

        @Override
        public void onFloorRevoke(int seq) {
            cancelFloorResend();
            dataPlane.sendAck(seq);
            // The floor is taken from us: position goes IDLE with no release sent and no transmit
            // report.
            position = FloorState.IDLE;
            if (listener != null) {
                listener.onFloorRevoke();
            }
        }

        @Override
        public void onNotify(int seq, int version, int[] states) {
            // A negative seq marks a notify replayed from TryingState that was already acked. The
            // instance still gets the states when both exist.
            if (seq >= 0) {
                lastNotifyId = seq;
                dataPlane.sendAck(seq);
            }
            if (instance != null && states != null) {
                instance.processNotify(version, states, true);
            }
        }
    }

    /** We said Bye; waiting for its ack. */
    public final class ByeState extends CallState2 {
        public final ResendTimer resend = new ResendTimer(this);
        public int byeSeq;

        public ByeState() {
            super(CallStateId.BYE);
        }

        @Override
        public void enter() {
            // A floor we hold is released first. Then Bye is sent under a fresh sequence kept for
            // resends, and the resend timer starts last.
            resend.count = 0;
            if (position == FloorState.GRANTED) {
                sendRelease();
            }
            byeSeq = nextSeq();
            dataPlane.sendBye(byeSeq);
            ((AlarmTimerManager) timer).setTimer(resend, timers.resendTimer);
        }

        @Override
        public void resendSignal() {
            // Resends with the saved byeSeq, not pendingPacket.
            dataPlane.sendBye(byeSeq);
        }

        @Override
        public void onByeAck(int seq) {
            changeState(CallStateId.IDLE, reason);
        }

        @Override
        public void onBye(int seq, int reason) {
            dataPlane.sendByeAck(seq);
            // Crossing Byes: the peer's Bye is acked, and the call ends with our reason, not the
            // peer's.
            changeState(CallStateId.IDLE, this.reason);
        }
    }

    /** We cancelled the setup; waiting for its ack. */
    public final class CancelState extends CallState2 {
        public final ResendTimer resend = new ResendTimer(this);

        public CancelState() {
            super(CallStateId.CANCEL);
        }

        @Override
        public void enter() {
            resend.count = 0;
            // The Cancel is kept as pendingPacket, which the base resendSignal sends again.
            pendingPacket = dataPlane.sendCancel(nextSeq(), reason);
            ((AlarmTimerManager) timer).setTimer(resend, timers.resendTimer);
        }

        @Override
        public void onCancelAck(int seq) {
            changeState(CallStateId.IDLE, reason);
        }

        @Override
        public void onCancel(int seq, int reason) {
            dataPlane.sendCancelAck(seq);
            // Crossing Cancels end the call with our own reason.
            changeState(CallStateId.IDLE, this.reason);
        }
    }

    /**
     * The data plane's listener: it hands the signals it reads, and its own events, to the state
     * the call is in.
     */
    public static final class SodListener implements DataPlaneSession.DataPlaneEvent {
        public final CallProcessor callProcessor;

        public SodListener(CallProcessor callProcessor) {
            this.callProcessor = callProcessor;
        }

        /** 0 the media socket is up, 1 the player ran dry, 2 a crypto failure, 4 the recorder stopped. */
        public final void onError(int code) {
            CallProcessor cp = callProcessor;
            // Code 0 restarts supervision and hands the event to the current state; only
            // TryingState acts on it.
            if (code == 0) {
                cp.supervisionTimer.reset();
                cp.currentState.onConnected();
            } else if (code == 2 && cp.listener != null) {
                cp.listener.onCallError(2, "Crypto");
            } else if (code == 4 && cp.listener != null) {
                cp.listener.onCallError(4, "Recorder");
            }
        }

        public final void addDropCount(int drops) {
            callProcessor.rxReport.dropCount += drops;
        }

        /** The last queued voice has gone out: the floor release that waited on it follows. */
        public final void onPendingRelease(boolean error) {
            CallProcessor cp = callProcessor;
            // With error set, a floor still GRANTED is released at once too.
            if (cp.position == FloorState.RELEASING || (error && cp.position == FloorState.GRANTED)) {
                cp.sendRelease();
            }
        }

        public final void onPresenceMsg(int seq, int version, int[] states) {
            // Only TryingState and ConnectedState do more with a presence message than ack it.
            callProcessor.currentState.onNotify(seq, version, states);
        }

        public final void onAckMsg(int seq) {
            // Only an ack of the outstanding floor request clears pendingId; acks of any other
            // sequence are ignored.
            if (seq == callProcessor.pendingId) {
                callProcessor.pendingId = -1;
            }
        }

        public final void onOk(int seq) {
            callProcessor.currentState.onOk(seq);
        }

        public final void onRinging(int seq) {
            callProcessor.currentState.onRinging(seq);
        }

        public final void onRingingAck(int seq) {
            // Clears the packet the ringing state kept from canAnswer.
            callProcessor.ringingState.pendingPacket = null;
        }

        public final void onBye(int seq, boolean rxed, int reason) {
            callProcessor.currentState.onBye(seq, reason);
        }

        public final void onByeAck(int seq) {
            callProcessor.currentState.onByeAck(seq);
        }

        public final void onCancelMsg(int seq, int reason) {
            callProcessor.currentState.onCancel(seq, reason);
        }

        public final void onCancelAck(int seq) {
            callProcessor.currentState.onCancelAck(seq);
        }

        public final void onFloorGrant(int seq, int grantId) {
            callProcessor.currentState.onFloorGrant(seq, grantId);
        }

        public final void onFloorDeny(int seq) {
            callProcessor.currentState.onFloorDeny(seq);
        }

        public final void onFloorTaken(int seq, int index, int livePos, boolean interruptible) {
            // The three taken forms reach one state method: no name and uid 0; a name and uid 0;
            // or index -1 with a uid.
            callProcessor.currentState.onFloorTaken(seq, index, null, 0, livePos);
        }

        public final void onFloorTakenName(int seq, int index, int livePos, String name, int avgDelay, boolean interruptible) {
            callProcessor.currentState.onFloorTaken(seq, index, name, 0, livePos);
        }

        public final void onFloorTakenV13(int seq, int channel, int uid, String name, int livePos, boolean interruptible) {
            callProcessor.currentState.onFloorTaken(seq, -1, name, uid, livePos);
        }

        public final void onFloorIdle(int seq) {
            callProcessor.currentState.onFloorIdle(seq);
        }

        public final void onFloorRevoke(int seq) {
            callProcessor.currentState.onFloorRevoke(seq);
        }

        public final void onTalkerNameAck(int seq) {
        }

        public final void onPlayTones() {
        }

        public final void onLocation(int index, LocationInfo location) {
            CallInstance call = callProcessor.instance;
            if (call != null) {
                // Stored by participant index; ignored when no call instance is attached.
                call.locations.put(index, location);
            }
        }

        public final void onLocationV13(int uid, LocationInfo location) {
            CallInstance call = callProcessor.instance;
            if (call != null && call.callData != null && call.callData.participants != null) {
                for (int i = 0; i < call.callData.participants.length; i++) {
                    // Stores the location under every participant slot whose userId matches; with
                    // no match nothing is stored.
                    if (call.callData.participants[i] != null && call.callData.participants[i].userId == uid) {
                        call.locations.put(i, location);
                    }
                }
            }
        }

        public final void onEmergencyState(int seq, EmergencyState state, int listVersion, int[] ids) {
            CallProcessor cp = callProcessor;
            // Acked first, then reported whatever state the call is in.
            cp.dataPlane.sendAck(seq);
            if (cp.listener != null) {
                cp.listener.onEmergencyState(state, listVersion, ids);
            }
        }

        public final void onEmergencyStateV13(int seq, EmergencyState state, int listVersion, int[] uids) {
            CallProcessor cp = callProcessor;
            cp.dataPlane.sendAck(seq);
            if (cp.listener != null) {
                cp.listener.onEmergencyStateV13(state, listVersion, uids);
            }
        }

        public final void onEmergencyStateAck() {
            CallProcessor cp = callProcessor;
            if (cp.listener != null) {
                // Tells the listener whether the state that was sent, and now acknowledged, is
                // EMERGENCY.
                cp.listener.onEmergencyFlag(cp.emergencyState == EmergencyState.EMERGENCY);
            }
        }

        public final void onEmergencyStateNack() {
            CallProcessor cp = callProcessor;
            // A refused change resets emergencyState to NO_EMERGENCY, so a later refresh sends
            // that value.
            cp.emergencyState = EmergencyState.NO_EMERGENCY;
            if (cp.listener != null) {
                cp.listener.onCallError(6, "EmergencyStateNack");
            }
        }
    }
}
