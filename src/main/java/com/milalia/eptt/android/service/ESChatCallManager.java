/*
 * Tracks this device's push-to-talk calls on top of a core CallManager: the list of active calls,
 * the calls chosen for transmit and receive, and the one call that carries this device's own
 * emergency. The constructor installs a CallStateHandler as the callback of the dispatcher and of
 * every call instance that already exists. Requests to the core go out as tasks posted to the
 * dispatcher's queue or to a call's own queue. Listener notifications are copied under the
 * observers lock and then posted to the messenger's handler. Emergency actions start, escalate or
 * cancel a call, and getEmergencyMode folds the modes of all calls into one value that is pushed
 * to the audio controller after each change.
 */
package com.milalia.eptt.android.service;

import android.os.Bundle;
import android.os.Handler;

import app.core3.AlarmTimerManager;
import app.audio.AudioPlayer;
import app.audio.VoiceAudioController;
import app.call.CallInstance;
import app.call.CallManager;
import app.call.CancelEmergencyTask;
import app.call.SetSelectedTxTask;
import app.call.StartAdhocCallTask;
import app.audio3.Broadcaster;
import app.audio3.CallInfo;
import app.audio3.CallListenerAdapter;
import app.audio3.CallObserver;
import app.audio3.ChannelSelector;
import app.calltask.AdhocCallByIdTask;
import app.calltask.GroupCallTask;
import app.calltask.StopAutoCallTask;
import app.calltask.UserCallTask;
import app.core.DebugLog;
import app.core.TimerTypes;
import app.privaren.AbstractCallEntry;
import app.privaren.ChannelKeySource;
import app.privaren.NoCallEntry;
import app.privaren.SingleKeyHandler;
import app.thread.CallHistoryStore;

import com.milalia.eptt.android.common.EmergencyMode;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.core.common.CallEndReason;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.CallState;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.FloorState;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.VoiceBurstSender;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Most shared state is public and changed directly. activeCalls also serves as the lock for every
 * scan or change of the call list. Tone, floor and mode changes go through the
 * VoiceAudioController held in audio.
 */
public final class ESChatCallManager {

    /**
     * Holds the CallInfo of each call this manager still counts, and onCallEnded removes entries.
     * Scans lock on the list itself, and loops that may change call state work on an array copy.
     */
    public final ArrayList<CallInfo> activeCalls = new ArrayList<CallInfo>(8);

    /**
     * The call that carries this device's own emergency. onCallEnded, cancelEmergencyCall,
     * cancelAmrEmergencyCall and onEmergencyError clear it, and startEmergencyCall sets it when it
     * escalates a call that already exists.
     */
    public CallInfo emergencyCall = null;
    /**
     * When false, handleEmergencyAction returns at once and startEmergencyCall reports
     * FEATURE_NOT_SUPPORTED.
     */
    public boolean emergencyEnabled = false;

    /**
     * Both selections are changed through setSelectedTxCall and setSelectedRxCall. These compare
     * by reference and do nothing when given the call that is already selected.
     */
    public CallInfo selectedTxCall = null;
    public CallInfo selectedRxCall = null;
    /**
     * Gate for cancelAmrEmergencyCall, which returns at once while this is false and clears it
     * when it runs.
     */
    public boolean amrEmergencyMode = false;

    public final CallManager eventDispatcher;
    public final CoreServiceManager service;

    /**
     * Set by onCallEnded when an emergency was released, and cleared by cancelEmergencyCall.
     * handleEmergencyAction treats it like INITIATOR mode, so the next action cancels instead of
     * starting a new emergency.
     */
    public boolean emergencyPending = false;
    /**
     * Compared with the emergency call's group id, not its call id, in sendAmrEmergencyAudio.
     */
    public int deliveryCallIndex = -1;
    /**
     * In channel mode, lets AMR delivery go to an emergency call that is not yet connected.
     */
    public boolean amrPendingDelivery = false;
    public boolean pendingEmergencyResponse = false;
    /** A press that started a call plays the ready tone once the call is set up. */
    public boolean readyTonePending = false;

    public final CallStateHandler callMessenger;
    public VoiceAudioController audio;
    public final AlarmTimerManager scheduler;
    /**
     * The constructor does not set this. It must be assigned before onCallEnded, setSelectedTxCall
     * or cancelAmrEmergencyCall runs, because each of them dereferences it.
     */
    public PttButtonStateMachine selectionState;

    public ESChatCallManager(CoreServiceManager service) {
        this.service = service;
        eventDispatcher = service.coreSession.callManager;
        callMessenger = new CallStateHandler(service, this);
        eventDispatcher.serviceCallback = callMessenger;
        CallInstance[] cl1;
        CallInstance[] cl2;
        // Both lists are copied while the actives monitor is held. The callbacks are then set on
        // the copies, outside the lock.
        synchronized (eventDispatcher.actives) {
            cl1 = eventDispatcher.idleCalls.toArray(new CallInstance[0]);
            cl2 = eventDispatcher.actives.toArray(new CallInstance[0]);
        }
        for (CallInstance c : cl1) {
            c.managerCallback = callMessenger;
        }
        for (CallInstance c : cl2) {
            c.managerCallback = callMessenger;
        }

        // Both are read from the service once, at construction.
        audio = service.audioPlayer;
        scheduler = service.debugDirProvider;
    }

    /**
     * True only when the configuration, its emergency block and its group id all exist, the id is
     * not negative, and service.groupExists accepts it. Any missing step yields false.
     */
    public final boolean hasValidEmergencyConfig() {
        Configuration c = service.getConfiguration();
        if (c != null) {
            Configuration.EmergencyCall ec = c.emergencyCall;
            if (ec != null) {
                if (ec.groupId != null) {
                    if (ec.groupId.use >= 0) {
                        return service.groupExists(ec.groupId.use, null);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reports the FK_SHOW_CHANNELS feature key, and false when there is no configuration.
     * setSelectedTxCall uses it to decide whether selecting a call also switches channel and posts
     * a core task.
     */
    public final boolean isEmergencyFeatureEnabled() {
        return getConfiguration() != null && getConfiguration().featureKeys[FeatureKey.FK_SHOW_CHANNELS];
    }

    /**
     * Linear search by call id under the list lock. Returns the first match, or null.
     */
    public final CallInfo findCallByIndex(int index) {
        synchronized (activeCalls) {
            for (CallInfo info : activeCalls) {
                if (info.getCallId() == index) return info;
            }
            return null;
        }
    }

    /* Connected group call for the group id, optionally only one with an active emergency */
    public final CallInfo findActiveCall(int groupId, boolean emergencyOnly) {
        synchronized (activeCalls) {
            for (CallInfo info : activeCalls) {
                if (info.isConnected() && info.getGroupId() == groupId && (!emergencyOnly || info.isEmergencyActive())) {
                    return info;
                }
            }
            return null;
        }
    }

    /**
     * Asks each call to end through setMode(reason), working on an array copy so that list changes
     * during the loop do not disturb it. Unless aggressive is set, calls with an active emergency
     * are left running.
     */
    public final void endAllCalls(int reason, boolean aggressive) {
        synchronized (activeCalls) {
            if (!activeCalls.isEmpty()) {
                for (CallInfo c : activeCalls.toArray(new CallInfo[0])) {
                    if (!aggressive && c.isEmergencyActive()) {
                        Debugger.w(TAG, "No ending call because its a MO emergency call");
                    }
                    else {
                        c.setMode(reason);
                    }
                }
            }
        }
        // Cleared directly rather than through setSelectedTxCall. The floor check is therefore
        // skipped, and selectionState's indices stay as they were.
        selectedTxCall = null;
    }

    public final void onCallStateChanged(CallInfo call, int newState) {
        Debugger.i(TAG, "stateChange=" + newState + ", emergencyMode=" + call.emergencyMode + " thisCall=" + (emergencyCall == call));
        // An initiated emergency call going to IDLE only drops emergencyCall and returns, so
        // the alert and AMR steps below are skipped.
        if (call.emergencyMode == EmergencyMode.INITIATOR && emergencyCall == call && newState == CallState.IDLE) {
            Debugger.w(TAG, "Looks like initiated emergency call went idle. Wait for core to restart it.");
            emergencyCall = null;
            return;
        }
        // getCallState() is compared against newState. Going from ALERTING to CONNECTED stops the
        // endless alert. Any other move into CONNECTED with an idle floor may start AMR emergency
        // delivery.
        if (call.getCallState() == CallState.ALERTING && newState == CallState.CONNECTED) {
            Debugger.i(TAG, "Turn off alert call ring");
            audio.setEndlessAlert(false, false);
        } else if (newState == CallState.CONNECTED && call.getPosition() == FloorState.IDLE) {
            // sendAmrEmergencyAudio does nothing unless emergencyCall is in AMR mode, so this
            // branch has no effect for ordinary calls.
            sendAmrEmergencyAudio();
        }
    }

    /**
     * Runs, in order, the bookkeeping, selection reset, end tone, broadcast and channel
     * reselection. call may be null; then only the counting, alert, tone and channel steps run.
     */
    public final void onCallEnded(CallInfo call, int reason, boolean emergencyReleased) {
        Debugger.i(TAG, "callEnded: " + (call != null ? call.emergencyMode : "(null)") + ", ear=" + emergencyReleased);
        // Releasing an emergency sets emergencyPending, so the next handleEmergencyAction cancels
        // instead of starting.
        if (emergencyReleased) {
            emergencyPending = true;
        }

        /* count stats */
        if (reason > 0 && reason <= 17) {
            // Reason 0 and anything outside 1..17 is not counted. For example, reason 17
            // increments the last slot of the 18-entry array, and reason 20 is skipped.
            callEndReasonCounts[reason]++;
        }

        if (call != null) {
            synchronized (activeCalls) {
                // A call missing from the list is only logged; the rest of the cleanup still runs.
                if (activeCalls.contains(call)) {
                    activeCalls.remove(call);
                } else {
                    Debugger.w(TAG, "Did not have call index=" + call.getCallId() + " in active calls");
                }
            }
            if (selectedTxCall == call) {
                setSelectedTxCall(null);
            }
            if (selectedRxCall == call) {
                setSelectedRxCall(null, false);
            }
            if (emergencyCall == call) {
                Debugger.i(TAG, "This was my emergency call. Clear it.");
                emergencyCall = null;
            }
            // Recomputed after the removal, so the ended call's mode no longer counts.
            audio.setEmergencyMode(getEmergencyMode());
            PttButtonStateMachine stateMachine = selectionState;
            boolean isSelectedCall = call.getCallId() == stateMachine.selectedCallIndex;
            boolean isLastSelectedCall = call.getCallId() == stateMachine.lastSelectedCallIndex;
            Debugger.i("PTTBSM", "callEnded, isSelectedCall=" + isSelectedCall + ", selectedCallIndex="
                + stateMachine.selectedCallIndex + ", isLastSelectedCall=" + isLastSelectedCall);
            // Resets when the ended call is the selected one, or when nothing is selected and it
            // was the last one selected. For example, selectedCallIndex -1, lastSelectedCallIndex
            // 4 and call 4 ending resets the state machine.
            if (isSelectedCall || stateMachine.selectedCallIndex < 0 && isLastSelectedCall) {
                stateMachine.resetState();
            }
        }

        // The endless alert is stopped for every ending, whatever the reason.
        audio.setEndlessAlert(false, false);

        switch (reason) {
            // These reasons play the busy tone. After an emergency release it plays only if the
            // emergency initiator sound profile enables it.
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 20:
            case 22:
            case 23:
                if (call != null) {
                    selectionState.onCallCanceled(call);
                }
                if (!emergencyReleased ||
                    getConfiguration() != null && getConfiguration().emergencyInitiatorSoundProfile.playBusyBonk.use)
                    audio.playBusyBonk();
                break;

            // These reasons play the call-lost tone under the same emergency-release rule. It also
            // needs the nap player, tone6, and the current profile's own playCallLostTone flag.
            case 0:
            case 12:
            case 13:
            case 17:
                if (call != null) {
                    selectionState.onCallCanceled(call);
                }
                if (!emergencyReleased ||
                    getConfiguration() != null && getConfiguration().emergencyInitiatorSoundProfile.playCallLostTone.use) {
                    Configuration.SoundProfile profile = audio.getSoundProfile();
                    if (audio.playerNap != null && audio.tone6 != null && profile.playCallLostTone.use) {
                        Debugger.i("Audio", "playing callLost");
                        // Cleanup waits until the tone has played, as for the other tones.
                        audio.cleanupDelayed = true;
                        boolean inCall = audio.isAnyCallActive();
                        // Call volume is set up for a new session only when no call holds audio.
                        if (!inCall) {
                            audio.callVolume.initForSetup();
                        }
                        audio.setupAudio(inCall, true);
                        audio.startPlayerIfNeeded(audio.playerNap);
                        audio.playerNap.playTone(audio.tone6, profile.toneGain.use, false);
                    }
                }
                break;

            default:
                break;
        }

        // The CALL_ID extra carries getPriority(), while the notification is updated with
        // getCallId(). The reason is sent by name.
        ESChatService svc = service.service;
        if (svc != null && call != null) {
            Broadcaster helper = svc.serviceHelper;
            Bundle bundle = new Bundle();
            bundle.putInt("com.milalia.eptt.android.CALL_ID", call.getPriority());
            bundle.putString("com.milalia.eptt.android.REASON", CallEndReason.getName(reason));
            helper.sendIntent("com.milalia.eptt.android.CALL_ENDED", bundle);
            ESChatServiceNotification notification = svc.serviceNotification;
            if (notification != null) {
                notification.endPttCall(call.getCallId(), reason);
            }
        }

        // When channel selection is available, the first available receiver decides the channel.
        // Its group entry is set if it differs from the current one. If that succeeds and no group
        // matches the channel, selectChannelInternal gets the raw channel number.
        ChannelSelector channels = service.channelReceivers;
        if (channels.receivers != null && channels.isChannelSelectionAvailable()) {
            int channel = -1;
            for (ChannelKeySource source : channels.receivers) {
                if (source.isAvailable()) {
                    channel = source.getChannel();
                    break;
                }
            }
            if (channel >= 0) {
                GroupList.Entry entry = null;
                GroupList groups = channels.service.groups;
                if (groups != null) {
                    entry = groups.getEntryByChannel(channel);
                }
                if (entry != channels.currentChannel && channels.setCurrentChannel(entry, true, true, false) && entry == null) {
                    channels.selectorCallback.selectChannelInternal(channel);
                }
            }
        }
    }

    /**
     * Listener and timer for the AMR emergency voice burst, each created once per manager.
     */
    public final VoiceRecordCallback callback = new VoiceRecordCallback();

    public final EmergencyRecordTimer recordTimer = new EmergencyRecordTimer();

    /**
     * On expiry, stops the emergency voice recording through the audio controller.
     */
    public final class EmergencyRecordTimer extends TimerTypes.TimerTask2 {
        @Override
        public final void expired() {
            Debugger.i(TAG, "emergency record timer expired");
            audio.stopVoiceRecordEmergency();
        }
    }

    /**
     * Each method takes a copy of the messenger's observers under its lock, then posts one
     * callback per listener to the messenger's handler, so the callbacks run outside the lock.
     * With no listener registered, it sets a flag on the messenger instead.
     */
    public final class VoiceRecordCallback implements VoiceBurstSender.VoiceListener {

        @Override
        public final void voiceDeliveryComplete() {
            Debugger.i(TAG, "Emergency voice delivery complete. Release floor");
            // With no emergency call, only the mode recomputation and the notifications run.
            if (emergencyCall != null) {
                emergencyCall.stopReceiving();
                if (amrVoiceBurst != null) {
                    amrVoiceBurst.reset();
                    audio.emergencyRecorder = null;
                    amrVoiceBurst = null;
                }
                // AMR_DELIVERED ranks below RECEIVER, AMR and INITIATOR in getEmergencyMode, so an
                // emergency on another call now wins.
                emergencyCall.emergencyMode = EmergencyMode.AMR_DELIVERED;
            }
            audio.setEmergencyMode(getEmergencyMode());
            CallStateHandler messenger = callMessenger;
            // The call is captured before posting, so listeners get this call even if
            // emergencyCall changes before they run.
            CallInfo call = emergencyCall;
            messenger.callEnded = false;
            CallListenerAdapter[] listeners;
            synchronized (messenger.observers) {
                listeners = messenger.observers.toList().toArray(new CallListenerAdapter[0]);
            }
            Debugger.i("CMO", "deliver to " + listeners.length);
            if (listeners.length > 0) {
                for (CallListenerAdapter listener : listeners) {
                    messenger.handler.post(() -> listener.onMemberRemoved(call));
                }
            } else {
                messenger.floorGranted = true;
            }
        }

        @Override
        public final void voiceRecordComplete() {
            Debugger.i(TAG, "voiceRecordComplete");
            CallStateHandler messenger = callMessenger;
            CallInfo call = emergencyCall;
            messenger.adhocActive = false;
            CallListenerAdapter[] listeners;
            synchronized (messenger.observers) {
                listeners = messenger.observers.toList().toArray(new CallListenerAdapter[0]);
            }
            Debugger.i("CMO", "deliver to " + listeners.length);
            if (listeners.length > 0) {
                for (CallListenerAdapter listener : listeners) {
                    messenger.handler.post(() -> listener.onMemberSelected(call));
                }
            } else {
                Debugger.i("CMO", "amrEmergencyRecordCompletePending pending");
                messenger.emergencyActive = true;
            }
        }

        @Override
        public final void voiceRecordError(int error) {
            Debugger.w(TAG, "voiceRecordError: " + error);
        }
    }

    /**
     * Expiry runs handleEmergencyAction, the same step as a direct emergency action.
     */
    public final TimerTypes.TimerTask2 emergencyPressTimer = new TimerTypes.TimerTask2() {
        @Override
        public final void expired() {
            Debugger.i(TAG, "emergencyCallPressTimeout: active=" + isEmergencyActive());
            handleEmergencyAction();
        }
    };

    public int emergencyStep = 0;
    public int callCount = 0;
    public int cancelCount = 0;
    /**
     * Per-reason end counts, filled by onCallEnded for reasons 1..17; slot 0 stays zero.
     */
    public final int[] callEndReasonCounts = new int[18];
    public int pendingGroupIndex = -1;
    public AutoCallTesterEmailCondition autoCallTesterCondition = AutoCallTesterEmailCondition.NONE;

    /**
     * Two independent steps. The first runs when no emergency call is tracked, or when aggressive
     * is set: the dispatcher cancels the emergency being set up, observers get onCleared, and LEDs
     * are refreshed where the platform has one. The second runs when the tracked call is
     * recording: it posts CancelEmergencyTask to that call and drops the call's emergency. With
     * aggressive set and a recording call, both steps run. With aggressive set and a call that is
     * not recording, emergencyCall is kept.
     */
    public final void cancelEmergencyCall(boolean aggressive) {
        emergencyPending = false;
        if (emergencyCall == null || aggressive) {
            Debugger.w(TAG, "null emergencyCall. assume we are canceling one we are trying to set up");
            eventDispatcher.cancelEmergencyCall();
            CallStateHandler messenger = callMessenger;
            Debugger.i("CMO", "emergencyCallCanceled");
            CallListenerAdapter[] listeners;
            synchronized (messenger.observers) {
                listeners = messenger.observers.toList().toArray(new CallListenerAdapter[0]);
            }
            Debugger.i("CMO", "deliver to " + listeners.length);
            for (CallListenerAdapter listener : listeners) {
                Handler handler = messenger.handler;
                handler.post(listener::onCleared);
            }
            service.notifyMessageListeners();
            if (PlatformTunablesHelper.tunables().hasLed) updateServiceCalls();
        }

        if (emergencyCall != null && emergencyCall.isRecordingCall()) {
            Debugger.i(TAG, "cancel emergency");
            // callRef must be a CallInstance, as the cast requires.
            CallInstance instance = (CallInstance) emergencyCall.callRef;
            instance.eventQueue.post(new CancelEmergencyTask(instance));
            emergencyCall.emergencyMode = EmergencyMode.NONE;
            emergencyCall = null;
            audio.setEmergencyMode(getEmergencyMode());
            service.notifyMessageListeners();
            if (PlatformTunablesHelper.tunables().hasLed) updateServiceCalls();
        }
    }

    /**
     * Voice burst for the AMR emergency, set to null after delivery or cancel.
     */
    public VoiceBurstSender amrVoiceBurst = null;

    /**
     * Returns unless amrEmergencyMode is on. When aggressive is set, only the tracked emergency
     * call cancels it, so a different theCall returns at once. When aggressive is not set, theCall
     * is ignored.
     */
    public final void cancelAmrEmergencyCall(boolean aggressive, CallInfo theCall) {
        Debugger.i(TAG, "cancelAmrEmergencyCall: inAmrEmerencyMode=" + amrEmergencyMode + ", forRevoke=" + aggressive + ", thisCall=" + (emergencyCall == theCall));
        if (!amrEmergencyMode || (aggressive && emergencyCall != theCall)) {
            return;
        }

        Debugger.i(TAG, "cancelEmergencyVoiceBurst");

        selectionState.mLastPressTime = 0L;
        audio.stopVoiceRecordEmergency();

        if (emergencyCall != null) {
            emergencyCall.emergencyMode = EmergencyMode.NONE;
            emergencyCall.stopReceiving();
        }

        if (amrVoiceBurst != null) {
            // The burst's block is detached with onBlock(null) before the burst is reset and
            // released.
            amrVoiceBurst.onBlock(null);
            amrVoiceBurst.reset();
            amrVoiceBurst = null;
        }
        amrEmergencyMode = false;
        audio.setEmergencyMode(getEmergencyMode());
        CallStateHandler messenger = callMessenger;
        // All four messenger flags are cleared before onMemberAdded goes out. call is captured
        // before emergencyCall is nulled below, so listeners receive the cancelled call.
        if (messenger != null) {
            CallInfo call = emergencyCall;
            messenger.adhocActive = false;
            messenger.emergencyActive = false;
            messenger.callEnded = false;
            messenger.floorGranted = false;
            CallListenerAdapter[] listeners;
            synchronized (messenger.observers) {
                listeners = messenger.observers.toList().toArray(new CallListenerAdapter[0]);
            }
            Debugger.i("CMO", "deliver to " + listeners.length);
            if (listeners.length > 0) {
                for (CallListenerAdapter listener : listeners) {
                    messenger.handler.post(() -> listener.onMemberAdded(call));
                }
            } else {
                messenger.groupCallActive = true;
            }
        }
        emergencyCall = null;
    }

    /**
     * Works as a toggle. While this device is INITIATOR, or a release is pending, the action
     * cancels, escalates or restarts; otherwise it starts an emergency call. If the folded mode is
     * INITIATOR but emergencyCall is null and nothing is pending, neither branch acts.
     */
    public final void handleEmergencyAction() {
        Debugger.i(TAG, "Emergency action fired");
        if (!emergencyEnabled) {
            return;
        }

        if (getEmergencyMode() == EmergencyMode.INITIATOR || emergencyPending) {
            if (emergencyCall != null) {
                List.Entry ge = emergencyCall.getGroupEntry();
                Configuration conf = service.getConfiguration();
                Configuration.EmergencyCall ce = null;
                if (conf != null) {
                    ce = conf.emergencyCall;
                }
                // A recording emergency call is cancelled, not escalated.
                if (emergencyCall.isRecordingCall()) {
                    Debugger.w(TAG, "Cancel emergency");
                    cancelEmergencyCall(false);
                }
                else if (ge != null && ce != null && ge.id == ce.groupId.use) {
                    Debugger.w(TAG, "Escalate me into existing emergency");

                    // we are escalating this call to emergency
                    emergencyCall.emergencyMode = EmergencyMode.INITIATOR;
                    ((CallInstance)emergencyCall.callRef).escalateToEmergency(false, false);
                    // The pendingCall listeners are called directly on this thread, not posted,
                    // after their list is copied.
                    for (CallObserver o : emergencyCall.pendingCall.listeners.toList().toArray(new CallObserver[0])) {
                        o.onMuted();
                    }
                    this.audio.setEmergencyMode(EmergencyMode.INITIATOR);
                }
                else {
                    // The tracked call is on another group, so a new emergency call to the
                    // configured group is requested.
                    Debugger.e(TAG, "Emergency call but not my group. This is bad. Will try to start my emergency group.");
                    startEmergencyCall();
                }
            }
            else if (emergencyPending) {
                // A release is pending and no call is left. cancelEmergencyCall clears the flag
                // and cancels any emergency still being set up.
                Debugger.e(TAG, "Emergency call active but no emergency call. Canceling it before it starts.");
                cancelEmergencyCall(false);
            }
        } else {
            startEmergencyCall();
        }
    }

    /**
     * Returns null, not an empty array, when no call is active; otherwise it returns a copy.
     */
    public final CallInfo[] getActiveCalls() {
        synchronized (activeCalls) {
            return activeCalls.isEmpty() ? null : activeCalls.toArray(new CallInfo[0]);
        }
    }

    public final boolean hasActiveCalls() {
        return !activeCalls.isEmpty();
    }

    public final boolean hasListener(CallListenerAdapter l) {
        return callMessenger.observers.contains(l);
    }

    /**
     * True when the folded mode over all active calls is anything but NONE.
     */
    public final boolean isEmergencyActive() {
        return getEmergencyMode() != EmergencyMode.NONE;
    }

    /**
     * Folds the active calls by rank. INITIATOR is never replaced once seen. Between AMR and
     * RECEIVER, the first in list order stays. AMR_DELIVERED yields to any other non-NONE mode.
     * For example, [AMR_DELIVERED, RECEIVER, AMR] gives RECEIVER, and [AMR, RECEIVER] gives AMR.
     */
    public final EmergencyMode getEmergencyMode() {
        /* If there is a mode other than none, this overrides all the others */
        EmergencyMode mode = EmergencyMode.NONE;
        synchronized (activeCalls) {
            for (CallInfo c : activeCalls) {
                boolean updt = false;
                EmergencyMode cmode = c.emergencyMode;
                switch (mode) {
                    case AMR:
                        updt = cmode == EmergencyMode.AMR || cmode == EmergencyMode.INITIATOR;
                        break;
                    case INITIATOR:
                        /* saved by top */
                        break;
                    case RECEIVER:
                        updt = cmode == EmergencyMode.INITIATOR;
                        break;
                    case AMR_DELIVERED:
                        updt = (cmode != EmergencyMode.NONE && cmode != EmergencyMode.AMR_DELIVERED);
                        break;
                    case NONE:
                    default:
                        updt = cmode != EmergencyMode.NONE;
                        break;
                }
                if (updt) {
                    mode = c.emergencyMode;
                }
            }
        }
        return mode;
    }

    public final Configuration getConfiguration() {
        return service.getConfiguration();
    }

    /**
     * Each request posts a task to the dispatcher's task queue and returns at once. Nothing is
     * checked here.
     */
    public final void requestGroupCall(int priority, List.Entry ge) {
        eventDispatcher.taskQueue.post(new GroupCallTask(eventDispatcher, ge, priority));
    }

    public final void requestUserCall(int userId, String userName) {
        eventDispatcher.taskQueue.post(new UserCallTask(eventDispatcher, userId, userName));
    }

    public final void requestContactsCall(ContactList.Entry[] users) {
        eventDispatcher.taskQueue.post(new StartAdhocCallTask(eventDispatcher, users));
    }

    /**
     * Ad hoc call to one user by id; the contact list supplies the name when it knows the id.
     */
    public final void originateAdhocCallById(int userId, String userName) {
        eventDispatcher.taskQueue.post(new AdhocCallByIdTask(eventDispatcher, userId, userName));
    }

    public final void requestStopCalls() {
        eventDispatcher.taskQueue.post(new StopAutoCallTask(eventDispatcher));
    }

    /**
     * Redials a call history entry according to its type. When no call is placed, the code held in
     * fail goes to callMessenger.onError.
     */
    public final void handleCallHistoryEntry(AbstractCallEntry entry) {
        int fail = -1;
        if (entry instanceof SingleKeyHandler) {
            fail = 16;
            GroupList groups = service.groups;
            if (groups != null) {
                GroupList.Entry ge = groups.getEntryByGid(entry.groupId);
                if (ge != null) {
                    eventDispatcher.requestGroupCall(ge, false);
                    fail = -1;
                }
            }
        } else if (entry instanceof NoCallEntry) {
            fail = 15;
            final Configuration conf = getConfiguration();
            if (conf != null) {
                // The originator is redialled first whenever it is another user.
                if (entry.originator != null && entry.originator.userId != conf.userId) {
                    requestUserCall(entry.originator.userId, entry.originator.username);
                    return;
                }
                // An entry without participants is replaced by the stored entry that has the same
                // timestamp.
                if (entry.participants == null) {
                    CallHistoryStore chs = service.recentsManager;
                    if (chs != null) {
                        entry = chs.findByTimestamp(entry.timestamp);
                    }
                }
                if (entry.participants != null) {
                    // Channel 2 becomes a call to the first participant that is not this user.
                    // Other values build an ad hoc call.
                    if (entry.channel == 2) {
                        for (CallHistEntry.Participant p : entry.participants) {
                            if (p.userId != conf.userId) {
                                requestUserCall(p.userId, p.username);
                                return;
                            }
                        }
                    }
                    else {

                        final ContactList contacts = service.contacts;
                        if (contacts != null) {
                            // For example, participants self, A, B and C, with A unknown to
                            // contacts, give an ad hoc call to B and C. If none resolve, fail
                            // stays 15.
                            ArrayList<ContactList.Entry> users = new ArrayList<>(entry.channel - 1);
                            for (CallHistEntry.Participant p : entry.participants) {
                                if (p.userId != conf.userId) {
                                    ContactList.Entry user = contacts.getEntryByUid(p.userId);
                                    if (user != null) {
                                        users.add(user);
                                    }
                                }
                            }
                            if (users.size() > 0) {
                                requestContactsCall(users.toArray(new ContactList.Entry[0]));
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            fail = 49;
        }
        if (fail >= 0) {
            callMessenger.onError(-1, fail, null);
        }
    }

    /**
     * Pushes each active call's id, floor position, originator name, and emergency and recording
     * flags to the service, under the list lock. Nothing is sent when the service is absent.
     */
    public final void updateServiceCalls() {
        synchronized (activeCalls) {
            for (int i = 0; i < activeCalls.size(); i += 1) {
                CallInfo call = activeCalls.get(i);
                Participant origin = call.getOriginator();
                ESChatService svc = service.service;
                if (svc != null) {
                    svc.updateCall(call.getCallId(), call.getPosition(), (origin != null) ? origin.name : null, call.isEmergencyActive(), call.isRecordingCall());
                }
            }
        }
    }

    /**
     * For example, old index 2, new index 3 and peek(2)==2 stop playerCap. Old index -1 with new
     * index 3 never stops it, because there is no old index.
     */
    public final void setSelectedRxCall(CallInfo call, boolean playBloop) {
        int index = call == null ? -1 : call.getCallId();
        if (selectedRxCall == call) {
            Debugger.i(TAG, "setSelectedCallRx, index " + index + " already selected.");
            return;
        }
        Debugger.i(TAG, "setSelectedCallRx to index " + index);
        if (call != null) DebugLog.event("SELECTED_AUDIO_RX CALLID=%d INDEX=%d", call.getPriority(), index);
        selectedRxCall = call;
        int oldIndex = audio.selectedCallRx;
        boolean checked = oldIndex >= 0 && index >= 0 && oldIndex != index;
        boolean change = checked || audio.remoteCallPlaying && index >= 0;
        Debugger.i("Audio", "setSelectedCallRx, oldIndex=" + oldIndex + ", newIndex=" + index + ", change=" + change + ", mode[oldIndex]=" + (oldIndex >= 0 ? audio.callRecordingState[oldIndex] : "N/A") + ", playBloop=" + playBloop);
        // Clearing RX also clears remoteCallPlaying.
        if (audio.remoteCallPlaying && index < 0) audio.remoteCallPlaying = false;
        audio.selectedCallRx = index;
        if (change && oldIndex >= 0 && audio.peek(oldIndex) == 2) {
            audio.playerCap.stop(false, 0L);
        }
        // The bloop plays only when the profile's playTakenTone flag is off. Narrowband players
        // get tone20; others get readyTone.
        if (playBloop) {
            /* Audio: Floor interrupt bloop */
            Configuration.SoundProfile profile = audio.getSoundProfile();
            AudioPlayer player = audio.playerCap;
            if (player != null && !profile.playTakenTone.use) {
                byte[] bloop;
                if (player.narrowband) {
                    bloop = audio.tone20;
                } else {
                    bloop = audio.readyTone;
                }
                if (bloop != null) {
                    Debugger.i("Audio", "playing floorInterruptBloop");
                    audio.startPlayerIfNeeded(player);
                    player.playTone(bloop, profile.toneGain.use, false);
                }
            }
        }
    }

    /**
     * Returns false, with nothing changed, for a connected listen-only group, when the current TX
     * call's floor is busy, or when the channel switch fails. Selecting the same call again, null
     * included, returns true.
     */
    public final boolean setSelectedTxCall(CallInfo call) {
        final int index = call == null ? -1 : call.getCallId();
        if (selectedTxCall == call) {
            Debugger.i(TAG, "setSelectedCallTx, index " + index + " already selected.");
            return true;
        }
        if (call != null && call.isConnected() && call.getGroupEntry() != null && call.getGroupEntry().listenOnly) {
            Debugger.w(TAG, "Cannot select a listen only group for TX");
            return false;
        }
        if (selectedTxCall != null) {
            int position = selectedTxCall.getPosition();
            // Changing TX is refused while the current TX call's floor position is anything other
            // than IDLE or TAKEN.
            if (position != FloorState.IDLE && position != FloorState.TAKEN) {
                Debugger.w(TAG, "setSelectedCallTx cannot change calls because floor on current selected TX is " + FloorState.getName(position));
                return false;
            }
        }
        // Only with FK_SHOW_CHANNELS does selection switch the channel and submit the core task. A
        // failed channel switch returns before any state changes.
        if (call != null && isEmergencyFeatureEnabled()) {
            if (call.isConnected()) {
                ChannelSelector cs = service.channelReceivers;
                if (!cs.setCurrentChannel(call.getGroupEntry(), false, cs.isChannelSelectionAvailable(), false)) {
                    return false;
                }
            }
            CallInstance instance = (CallInstance) call.callRef;
            instance.eventQueue.post(new SetSelectedTxTask(instance));
            DebugLog.event("SELECTED_AUDIO_TX CALLID=%d INDEX=%d", call.getPriority(), index);
        }
        Debugger.i(TAG, "setSelectedCallTx to index " + index);
        // State changes come last, so every refusal above leaves the selection as it was. The
        // previous index moves to lastSelectedCallIndex, which onCallEnded checks before
        // resetting.
        selectedTxCall = call;
        PttButtonStateMachine stateMachine = selectionState;
        Debugger.i("PTTBSM", "setSelectedCallIndex=" + index);
        stateMachine.lastSelectedCallIndex = stateMachine.selectedCallIndex;
        stateMachine.selectedCallIndex = index;
        audio.selectedCallTx = index;
        return true;
    }

    /** The server refused this device's emergency on the call: it leaves emergency mode. */
    public final void onEmergencyError(CallInfo call) {
        Debugger.w(TAG, "emergencyError, call=" + call.getCallId());
        if (call.emergencyMode == EmergencyMode.INITIATOR) {
            call.emergencyMode = EmergencyMode.NONE;
            if (emergencyCall == call) {
                emergencyCall = null;
            }
            audio.setEmergencyMode(getEmergencyMode());
        }
        ESChatService svc = service.service;
        if (svc != null) {
            // The service is told with call id -1 even when the call was not INITIATOR.
            svc.updateCall(-1, 0, null, false, false);
        }
    }

    /**
     * Counterpart of onEmergencyError for calls that received an emergency; only RECEIVER mode is
     * cleared.
     */
    public final void clearReceiverEmergency(CallInfo call) {
        if (call.emergencyMode == EmergencyMode.RECEIVER) {
            call.emergencyMode = EmergencyMode.NONE;
            audio.setEmergencyMode(getEmergencyMode());
        }
        ESChatService svc = service.service;
        if (svc != null) {
            svc.updateCall(-1, 0, null, false, false);
        }

    }

    /**
     * Returns true once an escalation or a new group call request has been made, not once the call
     * is up. Only a disabled emergency reports an error to the messenger. A bad configuration or a
     * missing group only logs and returns false.
     */
    public final boolean startEmergencyCall() {
        if (!emergencyEnabled) {
            callMessenger.onError(-1, ErrorCode.FEATURE_NOT_SUPPORTED, "External PTT");
            return false;
        }
        if (!hasValidEmergencyConfig()) {
            Debugger.w(TAG, "Invalid emergency call config");
            return false;
        }
        Configuration conf = service.getConfiguration();
        Configuration.EmergencyCall ce = null;
        if (conf != null) {
            ce = conf.emergencyCall;
        }
        final List groups = service.groups;
        if (groups != null && ce != null) {
            List.Entry ge = groups.getEntryById(ce.groupId.use);
            // The id must resolve to a GroupList.Entry; any other entry type falls through to the
            // failure log.
            if (ge instanceof GroupList.Entry) {
                Debugger.w(TAG, "startEmergencyCall to: " + ce.groupId.use);
                Debugger.s(TAG, "startEmergencyCall to: " + ge.getFullyQualifiedName());

                CallInfo ci = null;
                // The first connected active call on the emergency group is reused.
                synchronized (activeCalls) {
                    if (!activeCalls.isEmpty()) {
                        CallInfo[] active = activeCalls.toArray(new CallInfo[0]);
                        for (int i = 0; i < active.length && ci == null; i += 1) {
                            List.Entry ge2 = active[i].getGroupEntry();
                            if (active[i].isConnected() && ge2 != null && ge2.id == ge.id) {
                                ci = active[i];
                            }
                        }
                    }
                }
                if (ci != null) {
                    Debugger.w(TAG, "escalate current call to emergency");
                    emergencyCall = ci;
                    emergencyCall.emergencyMode = EmergencyMode.INITIATOR;
                    ((CallInstance)emergencyCall.callRef).escalateToEmergency(false, false);
                    for (CallObserver o : emergencyCall.pendingCall.listeners.toList().toArray(new CallObserver[0])) {
                        o.onMuted();
                    }
                    audio.setEmergencyMode(EmergencyMode.INITIATOR);
                } else {
                    // lastEmergency is cleared on the messenger before the emergency group call is
                    // requested.
                    callMessenger.lastEmergency = false;
                    eventDispatcher.requestGroupCall((GroupList.Entry)ge, true);
                }
                return true;
            }
        }
        Debugger.w(TAG, "could not find emergency group: " + (ce != null ? ce.groupId.use : -1));
        return false;
    }

    /**
     * Delivers the recorded AMR burst when the emergency call is in AMR mode, has a core call of
     * type 3, and blobs are waiting. Outside channel mode any such call qualifies. In channel
     * mode, the call must be not yet connected with amrPendingDelivery set, or its group id must
     * equal deliveryCallIndex. For example, channel mode with a connected call on group 12 and
     * deliveryCallIndex 12 delivers.
     */
    public final void sendAmrEmergencyAudio() {
        EmergencyMode mode = emergencyCall != null ? emergencyCall.emergencyMode : EmergencyMode.NONE;
        if (mode == EmergencyMode.AMR) {
            final Configuration conf = getConfiguration();
            boolean channelMode = conf != null && getConfiguration().featureKeys[FeatureKey.FK_SHOW_CHANNELS];
            boolean newlyConnected = emergencyCall != null && !emergencyCall.isConnected();
            // callIndex holds the group id, not the call id.
            int callIndex = emergencyCall != null ? emergencyCall.getGroupId() : -1;
            Debugger.i(TAG, "sendAmrEmergencyCallAudio: needsDelivery=" + (amrVoiceBurst != null && amrVoiceBurst.hasPendingBlobs()) + ", channelMode=" + channelMode
                + ", deliverToThisCall=" + (!channelMode || (newlyConnected && amrPendingDelivery) || callIndex == deliveryCallIndex));
            if (emergencyCall.callRef != null && emergencyCall.getCallType() == 3) {
                boolean needsDelivery = amrVoiceBurst != null && amrVoiceBurst.hasPendingBlobs();
                if (needsDelivery && (!channelMode || (newlyConnected && amrPendingDelivery) || callIndex  == deliveryCallIndex)) {
                    // In channel mode, the call is made the TX call before receive is selected.
                    if (channelMode) setSelectedTxCall(emergencyCall);
                    emergencyCall.selectForReceive();
                    CallStateHandler messenger = callMessenger;
                    CallInfo call = emergencyCall;
                    messenger.emergencyActive = false;
                    CallListenerAdapter[] listeners;
                    synchronized (messenger.observers) {
                        listeners = messenger.observers.toList().toArray(new CallListenerAdapter[0]);
                    }
                    Debugger.i("CMO", "deliver to " + listeners.length);
                    if (listeners.length > 0) {
                        for (CallListenerAdapter listener : listeners) {
                            // Listeners get onMemberUpdated; with none, callEnded is set on the
                            // messenger instead.
                            messenger.handler.post(() -> listener.onMemberUpdated(call));
                        }
                    } else {
                        messenger.callEnded = true;
                    }
                }
            }
        }
    }

    /**
     * Values held in autoCallTesterCondition, which starts as NONE.
     */
    public enum AutoCallTesterEmailCondition {
        NONE,
        CALL_RECORDING_STORAGE_FULL,
        CALL_HISTORY_FULL,
        SPECIFIED_CALL_NUMBER;
    }

    private static final String TAG = "ESCCallMan";

}
