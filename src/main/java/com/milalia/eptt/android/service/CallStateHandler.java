/*
 * Receives call-manager callbacks for push-to-talk calls, decides whether an incoming call may be
 * accepted, and relays state changes, errors and cancellations to registered CallListenerAdapter
 * observers. Each relay copies the observer set under its lock and posts one runnable per observer
 * to a Handler on the service looper, so observers run on that thread rather than the caller's.
 * Call starts and ends also toggle an end-key flag when the constructor obtained that key. A
 * group-call cancellation can bring the call screen forward when the app is not in the foreground.
 * Acceptance checks read the service's configuration, ringer mode, suspension state and telephony
 * call state.
 */
package com.milalia.eptt.android.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.milalia.eptt.android.common.sonim.SonimApiFactory;
import com.milalia.eptt.android.common.sonim.SonimEndKey;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Sonim;
import com.milalia.eptt.core.common.CallEndReason;
import com.milalia.eptt.core.common.CallManagerState;
import com.milalia.eptt.core.common.CallState;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.jcommon.Debugger;

import java.util.List;

import app.audio3.CallListenerAdapter;
import app.audio3.DoNotDisturbUtil;
import app.audio3.ListenerCallTask;
import app.audio3.ListenerNotifyTask;
import app.audio3.ListenerSet;
import app.audio3.TargetCallbackRunnable;
import app.call.CallInstance;
import app.call.CallManager;
import app.call2.CallDispatchTask;
import app.dynamite.ContactNameFormatter;
import app.listener.CallManagerCallback;
import app.listener.ListenerContracts;

public final class CallStateHandler implements CallManagerCallback {
    public final CoreServiceManager service;
    public final Context context;
    public final ESChatCallManager callManager;
    /**
     * Registered observers, guarded by the set's own monitor; each relay takes an array snapshot,
     * which fixes who receives that event even if observers are added or removed before the posted
     * runnables run.
     */
    public final ListenerSet<CallListenerAdapter> observers = new ListenerSet<>();
    /**
     * Created last in the constructor from service.looper; every observer callback and
     * CallDispatchTask is posted here.
     */
    public final Handler handler;

    public boolean adhocActive = false;
    public boolean emergencyActive = false;
    public boolean callEnded = false;
    public boolean floorGranted = false;
    public boolean groupCallActive = false;
    /**
     * Emergency flag of the last group-call cancellation that launched the UI; onGroupCallCanceled
     * reads it and updates it only when it launches.
     */
    public boolean lastEmergency = false;

    /**
     * Kept only when the platform tunables are the Sonim type and the factory reports end-key
     * support; otherwise null.
     */
    public SonimApiFactory sonimFactory;
    /**
     * Non-null only if the end key is supported and the call UI class resolves; onPttCallStarted
     * and onPttCallEnded do nothing while it is null.
     */
    public SonimEndKey sonimEndKey;

    public CallStateHandler(final CoreServiceManager service, final ESChatCallManager mgr) {
        this.service = service;
        context = service.context;
        this.callManager = mgr;

        if (PlatformTunablesHelper.tunables() instanceof Sonim) {
            // On a fresh instance sonimFactory is still null, so on that platform this block runs
            // once per handler.
            if (sonimFactory == null) {
                Debugger.i("CMO", "initSonim");
                sonimFactory = new SonimApiFactory(context);
                if (sonimFactory.isSonimEndKeySupported()) {
                    Debugger.i("CMO", "initSonim sonimEndKeySupported");
                    if (sonimEndKey == null) {
                        Debugger.i("CMO", "initSonim getSonimEndKey");
                        final Class<?> uiCallClass = ContactNameFormatter.resolveClass(context, "uiCallClass");
                        if (uiCallClass != null) {
                            // The end key is bound to the canonical name of the resolved call UI
                            // class; if resolution fails the key stays null but the factory is
                            // kept.
                            sonimEndKey = sonimFactory.getSonimEndKey(uiCallClass.getCanonicalName());
                        }
                    }
                } else {
                    // Dropping the factory when the end key is unsupported leaves both Sonim
                    // fields null.
                    sonimFactory = null;
                }
                Debugger.i("CMO", "initSonim sonimEndKey=" + sonimEndKey);
            }
        }
        handler = new Handler(service.looper);
    }

    private static final String TAG = "CMO";

    /**
     * Returns 0 to accept, -20 when an adhoc call is not allowed by platformInfo, -10 when
     * client-side DND or suspension blocks a non-emergency call, and -11 when a voice call has
     * priority; checks run in that order and the first failing one decides. Example: emergency
     * false, FK_ALLOW_DND on, ringer vibrate and activateDndInVibrateMode on give clientSideDnd
     * true and a return of -10; with emergency true the same call goes on to the telephony checks.
     */
    public final int acceptIncomingCall(final boolean emergency, final boolean adhoc) {
        Debugger.i(TAG, "acceptIncomingCall: override/emergency=" + emergency + ", isAdhoc=" + adhoc);

        if (adhoc && !service.platformInfo.allowAdhocInSingleChannelIsolation) {
            return -20;
        }

        boolean clientSideDnd = false;
        boolean serverSideDnd = false;
        final Configuration configuration = service.getConfiguration();

        final AudioManager audioManager = service.audioPlayer.audioManager;
        final int ringerMode = audioManager.getRingerMode();

        // Vibrate consults only the vibrate option; any other ringer mode turns DND on only if the
        // ringer is silent or system do-not-disturb is on and the silent option is set. Without a
        // configuration client-side DND stays off.
        if (configuration != null && configuration.featureKeys[FeatureKey.FK_ALLOW_DND]) {
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                if (configuration.activateDndInVibrateMode.use) {
                    Debugger.i(TAG, "Ringer mode is vibrate and DndOnVibrate is enabled");
                    clientSideDnd = true;
                }
            } else {
                if (ringerMode == AudioManager.RINGER_MODE_SILENT ||
                        DoNotDisturbUtil.isDoNotDisturbEnabled(context)) {
                    if (configuration.activateDndInSilentMode.use) {
                        Debugger.i(TAG, "Ringer mode is silent and DndOnSilent is enabled");
                        clientSideDnd = true;
                    }
                }
            }
        }

        // Evaluated for emergency calls too, before the emergency bypass below.
        serverSideDnd = service.processSuspensionState();

        // If Emergency indicator, go ahead
        if (!emergency && (clientSideDnd || serverSideDnd)) {
            Debugger.w(TAG, "acceptIncomingCall: Reject: clientSideDnd=" +
                    clientSideDnd + ", suspended=" + serverSideDnd);
            return -10;
        }

        // 3 is the fallback without configuration, which makes a voice call win below.
        int callPriority = 3;
        if (configuration != null) {
            callPriority = configuration.callPriority.use;
        }

        try {
            final TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // A missing TelephonyManager counts as idle, so the check falls through.
            final int phoneCallState = telephonyManager != null ?
                    telephonyManager.getCallState() : TelephonyManager.CALL_STATE_IDLE;
            Debugger.i(TAG, "callPriority=" + callPriority + ", phoneCallState=" + phoneCallState);

            if (phoneCallState != TelephonyManager.CALL_STATE_IDLE) {
                // Priority 1 ends the voice call and accepts whatever endCsCall returns; any
                // priority other than 1, 2 or 3 also accepts at once. Both early returns skip the
                // generic networkMonitor check below.
                if (callPriority == 1) {
                    Debugger.i(TAG, "We has priority. Ending voice call: result=" +
                            service.networkMonitor.endCsCall());
                    return 0;
                } else if (callPriority == 2 ||
                        callPriority == 3) {
                    Debugger.i(TAG, "Voice has priority. Rejecting PTT call");
                    return -11;
                } else {
                    Debugger.i(TAG, "No preference. Accept PTT call. Leave voice call alone");
                    return 0;
                }
            }
        } catch (Exception e) {
            Debugger.e(TAG, "ERROR: could not connect to telephony subsystem");
            Debugger.e(TAG, "Exception object: " + e);
            // if we can't get this, keep going as though phone wasn't in use
        }

        // common stuff for any platform
        try {
            // Reached when telephony reports idle or threw; any non-zero phoneCallState from the
            // network monitor rejects with -11 whatever callPriority is.
            final int state = service.networkMonitor.phoneCallState;
            Debugger.i(TAG, "Generic: CallPriority = " + callPriority + ", " + state);
            if (state != 0) {
                Debugger.i(TAG, "Generic: Voice has priority. Rejecting PTT call: " + state);
                return -11;
            }
        } catch (Exception e) {
            // voice call state unavailable; accept the call
        }
        return 0;
    }

    /**
     * Only ACTIVE counts as started. Every other state is treated as ended.
     */
    public final void onStateChanged(final int state) {
        Debugger.i("CMO", "stateChange: " + CallManagerState.getName(state));

        // The end-key hooks run synchronously on the caller's thread before any observer is
        // posted.
        if (state == CallManagerState.ACTIVE) {
            onPttCallStarted();
        } else {
            onPttCallEnded();
        }

        // callback to UI
        final CallListenerAdapter[] observers;
        synchronized (this.observers) {
            observers = this.observers.toList().toArray(new CallListenerAdapter[]{});
        }
        Debugger.i("CMO", "deliver to " + observers.length);

        for (final CallListenerAdapter cb : observers) {
            // TargetCallbackRunnable gets the state and 0; each observer has its own runnable on
            // the looper.
            final Runnable r = new TargetCallbackRunnable(cb, state, 0);
            handler.post(r);
        }
    }

    /**
     * Marks the end key as in a PTT call only for priority 1 or 3 (3 being the default without
     * configuration); priority 2 and any other value leave the flag untouched.
     */
    private void onPttCallStarted() {
        if (sonimEndKey != null) {
            final Configuration configuration = service.getConfiguration();
            final int callPriority = configuration != null ? configuration.callPriority.use : 3;
            Debugger.i(TAG, "onPttCallStarted callPriority=" + callPriority);
            if ((callPriority == 1
                    || callPriority == 3)) {
                if (sonimEndKey != null) {
                    sonimEndKey.setPttCallInProgress(true);
                }
            }
        }
    }

    /**
     * Clears the end-key flag whatever the priority, so a flag set in onPttCallStarted is cleared
     * by the next non-ACTIVE state.
     */
    private void onPttCallEnded() {
        if (sonimEndKey != null) {
            final Configuration configuration = service.getConfiguration();
            final int callPriority = configuration != null ? configuration.callPriority.use : 3;
            Debugger.i(TAG, "onPttCallEnded callPriority=" + callPriority);
            if (sonimEndKey != null) {
                sonimEndKey.setPttCallInProgress(false);
            }
        }
    }


    /**
     * A floor request or release error (CALL_INVALID) for a call that is absent or in state 0 is
     * dropped entirely. The server error flag is not touched and no listener is told.
     */
    public final void onError(final int callId, final int error, final String message) {

        // Floor request/release errors for a call that is not active are ignored
        if (error == ErrorCode.CALL_INVALID) {
            // Copies the active calls under their own lock, then searches the copy by callId; an
            // unknown id counts as IDLE.
            final CallManager cm = callManager.eventDispatcher;
            final CallInstance[] calls;
            synchronized (cm.actives) {
                calls = cm.actives.toArray(new CallInstance[0]);
            }
            CallInstance call = null;
            for (final CallInstance c : calls) {
                if (c.callId == callId) {
                    call = c;
                    break;
                }
            }
            int state;
            if (call != null) {
                state = call.callState;
            } else {
                state = CallState.IDLE;
            }
            if (state == CallState.IDLE) {
                // Only the exact messages FloorRequest and FloorRelease are dropped; other
                // CALL_INVALID errors, and floor errors for a non-idle call, go on to the flag and
                // the listeners.
                if (message != null && (message.equals("FloorRequest") ||
                        message.equals("FloorRelease"))) {
                    Debugger.i(TAG, "Ignore " + message + " error");
                    return;
                }
            }
        }

        // These five errors clear the server error flag. Every other error sets it.
        if (error != ErrorCode.OPERATION_NOT_ALLOWED && error != ErrorCode.MAX_CALL_LIMIT &&
                error != ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE &&
                error != ErrorCode.ORIGINATE_GROUP_CALL_FAILURE && error != ErrorCode.FEATURE_NOT_SUPPORTED) {
            service.setServerError(true);
        } else {
            service.setServerError(false);
        }

        // Plays the busy tone. NETWORK_OFFLINE also sets the server error flag, unlike the other
        // three.
        if (error == ErrorCode.NETWORK_OFFLINE ||
                error == ErrorCode.MAX_CALL_LIMIT ||
                error == ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE ||
                error == ErrorCode.ORIGINATE_GROUP_CALL_FAILURE) {
            if (service.audioPlayer != null) {
                service.audioPlayer.playBusyBonk();
            }
        }

        // callback to UI
        final CallListenerAdapter[] observers;
        synchronized (this.observers) {
            observers = this.observers.toList().toArray(new CallListenerAdapter[]{});
        }
        Debugger.i(TAG, "deliver to " + observers.length);
        for (final CallListenerAdapter cb : observers) {
            // ListenerCallTask carries callId, error and message to each observer on the looper.
            final Runnable r = new ListenerCallTask(cb, callId, error, message, 0);
            handler.post(r);
        }
    }

    /**
     * Ends the call in the call manager with a null call and the cancel reason, posts
     * onStatusChanged to each observer, then may bring up the call UI.
     */
    public final void onGroupCallCanceled(final int callId, final int canceledBy, final boolean emergency) {
        Debugger.i(TAG, "groupCallCanceled, gid=" + callId + ", reason=" + CallEndReason.getName(canceledBy) + "(" + canceledBy + "), ear=" + emergency);
        callManager.onCallEnded(null, canceledBy, emergency);

        // callback to UI
        final CallListenerAdapter[] observers;
        synchronized (this.observers) {
            observers = this.observers.toList().toArray(new CallListenerAdapter[]{});
        }
        Debugger.i(TAG, "deliver to " + observers.length);
        for (final CallListenerAdapter cb : observers) {
            final Runnable r = () -> cb.onStatusChanged(callId, canceledBy, emergency);
            handler.post(r);
        }

        // The launch is skipped only when this and the last launching cancellation were both
        // emergencies. Example: emergency, emergency, normal launches on the first and third calls
        // and leaves lastEmergency false.
        if (!emergency || !lastEmergency) {
            lastEmergency = emergency;
            launchUi(emergency, canceledBy);
        }
    }

    /**
     * Starts the call activity only when no running process of this package has foreground
     * importance; a null process list counts as background.
     */
    public final void launchUi(final boolean emergency, final int callEndReason) {
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        boolean isInForeground = false;
        if (runningAppProcesses != null) {
            final String packageName = context.getPackageName();
            for (final ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.processName.equals(packageName)) {
                    isInForeground = true;
                    break;
                }
            }
        }
        Debugger.i("CMO", "launchUi " + isInForeground);
        if (!isInForeground) {
            final Class<?> uiCallClass = ContactNameFormatter.resolveClass(context, "uiCallClass");
            if (uiCallClass != null) {
                final Intent intent = new Intent(context, uiCallClass);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                intent.setAction("com.milalia.eptt.android.PTT_CALL");
                if (emergency) {
                    intent.putExtra("com.milalia.eptt.android.IS_EMERGENCY_CALL", true);
                }
                // A negative reason leaves the extra out entirely.
                if (callEndReason >= 0) {
                    intent.putExtra("com.milalia.eptt.android.CALL_END_REASON", callEndReason);
                }

                context.startActivity(intent);
            }
        }
    }

    /**
     * Unlike the group variant it always passes emergency false to the call manager and never
     * launches the UI; callIds may be null, which the log counts as 0, and it reaches
     * ListenerNotifyTask unchanged.
     */
    public final void onAdhocCallCanceled(final int[] callIds, final int canceledBy) {

        Debugger.i(TAG, "adhocCallCanceled, count=" + (callIds != null ? callIds.length : 0) + ", reason=" + CallEndReason.getName(canceledBy) + "(" + canceledBy +
                ")");
        callManager.onCallEnded(null, canceledBy, false);

        // callback to UI
        final CallListenerAdapter[] observers;
        synchronized (this.observers) {
            observers = this.observers.toList().toArray(new CallListenerAdapter[]{});
        }
        Debugger.i(TAG, "deliver to " + observers.length);
        for (final CallListenerAdapter cb : observers) {
            final Runnable r = new ListenerNotifyTask(cb, callIds, canceledBy);
            handler.post(r);
        }
    }

    /**
     * Defers dispatch to the service looper through a CallDispatchTask built from this handler,
     * the listener and the constant 5.
     */
    public final void onCallEvent(final ListenerContracts listener) {
        final CallDispatchTask task = new CallDispatchTask(this, listener, 5);
        handler.post(task);
    }
}
