/*
 * Follows the phone's voice-call state and data-network state and turns them into actions on the
 * EPTT session held by coreSession. Call-state events arrive through TelephonyCallbackHandler on
 * newer platform levels, or through the PhoneStateHandler and CallStateHandler key listeners, and
 * end up in the static incoming, answered and idle actions. Those actions weigh the configured
 * call priority against active EPTT calls and notify the channel listeners. Network events go
 * through NetworkChangeHandler, which records the type with setNetworkType and updates error bits
 * and the transport; NetworkCallbacks answers the transport's questions about connectivity, RSSI
 * and wake locks from that same state. KeepAliveTimer requests link status and sends presence
 * pings, re-arming itself every five seconds until the idle-ping deadline passes.
 */
package app.audio3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.milalia.eptt.android.common.EmergencyMode;
import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.SiyataSD7;
import com.milalia.eptt.android.common.tunable.platforms.Sonim;
import com.milalia.eptt.android.common.tunable.platforms.Talkpod;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.FailureCodeNames;
import com.milalia.eptt.jcommon.HttpClient;
import com.milalia.eptt.jcommon.TcpTransport;
import com.syscom.eptt.android.R;
import app.audio.VoiceAudioController;
import app.layout.AppUtils;
import app.core.TimerTypes;
import app.core3.AlarmTimerManager;
import app.core3.LogcatObserver;
import app.privaren.HardwareKeyReceiver;
import app.satellite.SatellitePrimer;
import permission.PermissionUtils;
import presence.ip.IpPresenceManager;
import sonimcall.SonimCallService;
import sonimimei.ImeiService;
import thales.link.ThalesKeepAlive;
import thales.link.ThalesLinkStatus;
import thales.link.ThalesStatusCallback;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Tracks telephony and network state and reacts to voice calls
public final class NetworkStateManager {
    private static final String TAG = "SNM";

    public final CoreServiceManager coreSession;
    /**
     * Scheduler that KeepAliveTimer re-arms itself on after each expiry; it is taken from the
     * session's debugDirProvider.
     */
    public final AlarmTimerManager timerScheduler;
    public final Context context;

    /**
     * Transport created in the constructor; network events report to it, and isOnline and
     * checkNetworkStatus read its setEnabled result.
     */
    public TcpTransport networkClient;
    public NetworkCallbacks networkCallbacks;
    /**
     * When a voice call goes idle, its dispatchState is run before the audio player and the
     * channel listeners are told.
     */
    public NetworkChangeReceiver callIdleAction;

    // Unregistered with the other receivers in CoreServiceManager.cleanup; nothing registers one yet.
    public BroadcastReceiver networkCallbackReceiver;
    public SatellitePrimer satellitePrimer;
    public HardwareKeyReceiver callStateMonitor;
    public HardwareKeyReceiver dataStateMonitor;
    public RingerModeReceiver callListenerRegistry;
    public TelephonyManager telephonyManager;
    /**
     * Set true by the constructor and by every network change.
     */
    public boolean networkChanged;
    /**
     * Call state tracked from CallStateHandler events; getPhoneCallState falls back to it when the
     * system reports idle.
     */
    public int phoneCallState;
    /**
     * Index chosen by setNetworkType, not a ConnectivityManager type; 1 is what
     * NetworkCallbacks.getRssi treats as WiFi.
     */
    public int networkType;
    /**
     * Last cellular strength from updateSignalStrength: a dBm value on CDMA phones and the
     * getGsmSignalStrength value on GSM phones, or 0 for other phone types.
     */
    public int signalStrength;
    /**
     * Raw ConnectivityManager type and TelephonyManager subtype as last passed to setNetworkType;
     * the voice-call and network-change paths test these for the four subtypes that get special
     * handling.
     */
    public int networkCategory;
    public int networkSubtype;
    public ThalesKeepAlive dataTracker;
    public TelephonyCallbackHandler telephonyCallback;
    /**
     * Single-thread executor that runs TelephonyCallbackHandler callbacks; a new one is made on
     * each successful registration attempt.
     */
    public ExecutorService callbackExecutor;

    /**
     * Wall-clock deadline for idle pings. -1 keeps pings going with no limit, and 0 or any past
     * time makes the next KeepAliveTimer expiry take the timeout branch.
     */
    public long idlePingDeadline;
    /**
     * When true, onNetworkChange leaves the stored network type unchanged.
     */
    public boolean suppressNetworkUpdates;

    /**
     * Built once in the constructor and passed to timerScheduler again on each expiry that is not
     * a timeout.
     */
    public final KeepAliveTimer keepAliveTimer;

    public NetworkStateManager(CoreServiceManager coreSession) {
        // The call state starts as idle and the idle-ping deadline starts at 0, so the first
        // keep-alive expiry takes the timeout branch unless the deadline is set first.
        phoneCallState = TelephonyManager.CALL_STATE_IDLE;
        networkChanged = true;
        dataTracker = null;
        idlePingDeadline = 0;
        keepAliveTimer = new KeepAliveTimer();
        suppressNetworkUpdates = false;

        this.coreSession = coreSession;
        timerScheduler = coreSession.debugDirProvider;
        context = coreSession.context;

        Debugger.i(TAG, "createNetwork");
        // If the transport or its callbacks fail to build, the error is only printed, and the
        // fields not yet assigned stay null; checkNetworkStatus and isOnline test networkClient
        // for null.
        try {
            networkClient = new TcpTransport();
            networkCallbacks = new NetworkCallbacks();
            networkClient.setCallbacks(networkCallbacks);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logDataActivity(NetworkStateManager manager, int direction) {
        Debugger.v(TAG, "onDataActivity direction=" + manager.getDataActivityName(direction));
    }

    /**
     * Reads the strength that fits the phone type and logs only when it differs from the stored
     * value. With no telephonyManager the phone type counts as none.
     */
    public static void updateSignalStrength(NetworkStateManager manager, SignalStrength signalStrength) {
        int strengthValue = 0;
        boolean strengthChanged = false;

        switch (manager.telephonyManager != null ? manager.telephonyManager.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                strengthValue = signalStrength.getCdmaDbm();
                strengthChanged = (strengthValue != manager.signalStrength);
                manager.signalStrength = strengthValue;
                break;

            case TelephonyManager.PHONE_TYPE_GSM:
                strengthValue = signalStrength.getGsmSignalStrength();
                strengthChanged = (strengthValue != manager.signalStrength);
                manager.signalStrength = strengthValue;
                break;

            // On any other phone type the stored value is forced to 0 and strengthChanged stays
            // false, so nothing is logged.
            default:
                manager.signalStrength = 0;
                break;
        }

        if (strengthChanged) {
            Debugger.v(TAG, "onSignalStrengthsChanged: " + manager.signalStrength);
        }
    }

    public static void logDataConnectionState(NetworkStateManager manager, int connectionState, int networkType) {
        Debugger.w(TAG, "onDataConnectionStateChanged type=" + networkType + ", state=" + manager.getDataStateName(connectionState));
    }

    /**
     * Handles a ringing voice call: marks voice active on the audio player, then either drops to
     * an error state, when the mobile subtype cannot carry voice and data together, or applies the
     * call-priority rules against active EPTT calls.
     */
    public static void incomingCallAction(NetworkStateManager manager) {
        VoiceAudioController player = manager.coreSession.audioPlayer;
        if (player != null) {
            player.setVoiceCallActive();
        }

        if (manager.networkCategory == ConnectivityManager.TYPE_MOBILE) {
            switch (manager.networkSubtype) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    // this network does not support simultaneous voice and data,
                    // go in to error state now
                    Debugger.i(TAG, "Voice call. Network (" + manager.networkSubtype + ") does not support simultaneous voice/data");

                    CoreServiceManager session = manager.coreSession;
                    // Sets bit 2 of the session error bits and clears the callbacks' connected
                    // flag. The return below also skips the priority handling and the RINGING
                    // notification to channel listeners.
                    session.errorBits = 2 | session.errorBits;
                    session.networkLost = true;
                    if (manager.networkCallbacks != null)
                        manager.networkCallbacks.networkConnected = false;
                    session.updateNotification();
                    manager.networkClient.reportStatus(1);
                    return;

                default:
                    break;
            }
        }

        Configuration configuration = manager.coreSession.configManager.getConfiguration();
        // With no configuration the priority counts as 2.
        int priority = configuration != null ?
                configuration.callPriority.use : 2;

        int callState = manager.telephonyManager != null ? manager.telephonyManager.getCallState() : TelephonyManager.CALL_STATE_IDLE;
        boolean inPttCall = (manager.coreSession.callManager != null && manager.coreSession.callManager.hasActiveCalls());
        boolean inInitiatedEmergency = (manager.coreSession.callManager != null && manager.coreSession.callManager.getEmergencyMode() == EmergencyMode.INITIATOR);
        Debugger.i(TAG, "incomingCall callPriority=" + priority + ", callState=" + callState + ", inPttCall=" + inPttCall
                + ", inInitiatedEmergency" + inInitiatedEmergency);
        if (inPttCall || inInitiatedEmergency) {
            // An initiated emergency, or priority 1 or 3, ends the voice call. Priority 2 ends all
            // EPTT calls only when the phone is off-hook, or merely ringing on the vendor platform
            // named in the test. Example: priority 2 with a plain ringing call elsewhere falls to
            // the last branch, which only stops receiving on the selected transmit call.
            if (inInitiatedEmergency || priority == 1 || priority == 3) {
                Debugger.i(TAG, "EPTT has priority. Rejecting voice call");
                if (!manager.endCsCall()) {
                    Debugger.e(TAG, "Fail: incomingCall: endCsCall");
                }
            } else if (priority == 2 && (callState == TelephonyManager.CALL_STATE_OFFHOOK ||
                    (PlatformTunablesHelper.tunables() instanceof Sonim && callState == TelephonyManager.CALL_STATE_RINGING))) {    // Sonim API does not indicate offhook
                Debugger.i(TAG, "Voice has priority. Ending EPTT call");
                manager.coreSession.callManager.endAllCalls(11, false);
            } else {
                Debugger.i(TAG, "No preference. Accept voice call. Leave EPTT alone");
                // callManager is non-null here, because reaching this block needed inPttCall or
                // inInitiatedEmergency to be true.
                CallInfo call = manager.coreSession.callManager.selectedTxCall;
                if (call != null) {
                    call.stopReceiving();
                }
            }
        }

        // The channel listeners are told of RINGING whichever priority branch ran, or when no EPTT
        // call was active.
        ChannelManager channelManager = manager.coreSession.moManager;
        if (channelManager != null) {
            channelManager.notifyListeners(TelephonyManager.CALL_STATE_RINGING);
        }
    }

    /**
     * Same priority rules as incomingCallAction, but there is no check of the mobile subtype, and
     * priority 2 ends EPTT calls without reading the call state, since the call is already
     * answered. The channel listeners then get OFFHOOK.
     */
    public static void answeredCallAction(NetworkStateManager manager) {
        VoiceAudioController player = manager.coreSession.audioPlayer;
        if (player != null) {
            player.setVoiceCallActive();
        }

        Configuration configuration = manager.coreSession.configManager.getConfiguration();
        int priority = configuration != null ?
                configuration.callPriority.use : 2;
        boolean inPttCall = (manager.coreSession.callManager != null && manager.coreSession.callManager.hasActiveCalls());
        boolean inInitiatedEmergency = (manager.coreSession.callManager != null && manager.coreSession.callManager.getEmergencyMode() == EmergencyMode.INITIATOR);
        Debugger.i(TAG, "answeredCall callPriority=" + priority + ", inPttCall=" + inPttCall
                + ", inInitiatedEmergency" + inInitiatedEmergency);
        if (inPttCall || inInitiatedEmergency) {
            if (inInitiatedEmergency || priority == 1 || priority == 3) {
                Debugger.i(TAG, "EPTT has priority. End voice call");
                if (!manager.endCsCall()) {
                    Debugger.e(TAG, "Fail: answeredCall: endCsCall");
                }
            } else if (priority == 2) {
                Debugger.i(TAG, "Voice has priority. Ending EPTT call");
                manager.coreSession.callManager.endAllCalls(11, false);
            } else {
                Debugger.i(TAG, "No preference. Keep voice call. Leave EPTT alone");
                CallInfo call = manager.coreSession.callManager.selectedTxCall;
                if (call != null) {
                    call.stopReceiving();
                }
            }
        }

        ChannelManager channelManager = manager.coreSession.moManager;
        if (channelManager != null) {
            channelManager.notifyListeners(TelephonyManager.CALL_STATE_OFFHOOK);
        }
    }

    /**
     * Undoes a voice call in this order: the callIdleAction receiver, then the audio player's
     * voiceCallEnded, then an IDLE notification to the channel listeners.
     */
    public static void callIdleAction(NetworkStateManager manager) {
        Debugger.i(TAG, "call idle: " + manager.callIdleAction + ", " + manager.coreSession.audioPlayer + ", " + manager.coreSession.moManager);
        if (manager.callIdleAction != null)
            manager.callIdleAction.dispatchState();

        VoiceAudioController player = manager.coreSession.audioPlayer;
        if (player != null) {
            player.voiceCallEnded();
        }

        ChannelManager channelManager = manager.coreSession.moManager;
        if (channelManager != null) {
            channelManager.notifyListeners(TelephonyManager.CALL_STATE_IDLE);
        }
    }

    public final void logRestrictedBackgroundStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs API 24 for getRestrictBackgroundStatus, plus a telephony manager for the data
        // activity and state; without them nothing is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && cm != null && telephonyManager != null) {
            int status = cm.getRestrictBackgroundStatus();
            String name;
            if (status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED) {
                name = "WHITELISTED";
            } else if (status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                name = "ENABLED";
            } else {
                name = "DISABLED";
            }

            Debugger.w(TAG, "RestrictedBackgroundStatus=" + name + ", DataActivity=" + getDataActivityName(telephonyManager.getDataActivity()) + ", DataState=" + getDataStateName(telephonyManager.getDataState()));
        }
    }

    /**
     * Stores the raw type and subtype, then maps them to a type index and a speed index that go to
     * networkType and to the audio player. Example: TYPE_WIFI gives 1 and 1, LTE or NR gives 2 and
     * 2, EDGE gives 13 and 4, and any type or mobile subtype not listed gives 0 and 6.
     */
    public final void setNetworkType(int type, int subType) {
        networkCategory = type;
        networkSubtype = subType;
        int netTypeIndex, netSpeedIndex;
        switch (type) {
            case 99:
                netTypeIndex = 20;
                netSpeedIndex = 7;
                break;

            case ConnectivityManager.TYPE_WIFI:
                netTypeIndex = 1;
                netSpeedIndex = 1;
                break;

            case ConnectivityManager.TYPE_WIMAX:
                netTypeIndex = 17;
                netSpeedIndex = 2;
                break;

            case ConnectivityManager.TYPE_MOBILE:
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        netTypeIndex = 15;
                        netSpeedIndex = 5;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        netTypeIndex = 13;
                        netSpeedIndex = 4;
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netTypeIndex = 10;
                        netSpeedIndex = 3;
                        break;

                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        netTypeIndex = 14;
                        netSpeedIndex = 5;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        netTypeIndex = 8;
                        netSpeedIndex = 3;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        netTypeIndex = 9;
                        netSpeedIndex = 3;
                        break;

                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        netTypeIndex = 12;
                        netSpeedIndex = 4;
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        netTypeIndex = 5;
                        netSpeedIndex = 3;
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        netTypeIndex = 7;
                        netSpeedIndex = 3;
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        netTypeIndex = 6;
                        netSpeedIndex = 3;
                        break;

                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netTypeIndex = 16;
                        netSpeedIndex = 5;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        netTypeIndex = 3;
                        netSpeedIndex = 3;
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case 19:
                    case TelephonyManager.NETWORK_TYPE_NR:
                        netTypeIndex = 2;
                        netSpeedIndex = 2;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netTypeIndex = 11;
                        netSpeedIndex = 3;
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netTypeIndex = 4;
                        netSpeedIndex = 3;
                        break;

                    // IWLAN is given the same indices as WiFi, so getRssi reads WiFi RSSI for it.
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        netTypeIndex = 1;
                        netSpeedIndex = 1;
                        break;

                    default:
                        netTypeIndex = 0;
                        netSpeedIndex = 6;
                        break;
                }
                break;

            default:
                netTypeIndex = 0;
                netSpeedIndex = 6;
                break;
        }

        networkType = netTypeIndex;

        Debugger.w(TAG, "setNetworkTypeInternal: type: " + networkType + ", lastNetworkSpeedType: " + netSpeedIndex);

        // Only the type index is kept on this object; the speed index reaches nothing but the
        // audio player's qualityIndex and the log.
        VoiceAudioController player = coreSession.audioPlayer;
        if (player != null) {
            player.callTimerIndex = networkType;
            player.qualityIndex = netSpeedIndex;
        }
    }

    /**
     * Asks the transport to enable itself and reports the outcome through the session. A false
     * result passes (1, 0) to updateErrorBits and raises the failure notice, and true passes (0,
     * 1) and clears it. With no transport nothing happens.
     */
    public final void checkNetworkStatus() {
        TcpTransport client = networkClient;
        if (client != null) {
            if (!client.setEnabled(true)) {
                Debugger.i(TAG, "checkNetworkStatus: offline");
                coreSession.updateErrorBits(1, 0);
                coreSession.serviceFailureNotify(true);
            } else {
                Debugger.i(TAG, "checkNetworkStatus: online");
                coreSession.updateErrorBits(0, 1);
                coreSession.serviceFailureNotify(false);
            }
        }
    }

    /**
     * Starts an HTTPS request for system information over a new link from the transport; the
     * answer arrives through ThalesStatusCallback, which drives a SatelliteModeHandler. Runs on
     * every network change.
     */
    public final void fetchSystemInfo() {
        // The link state is captured before the request, so the handler is built with the state as
        // it was before this request.
        int lastState = ThalesLinkStatus.getState();
        Context myContext = context;
        TcpTransport link = networkClient;
        SatelliteModeHandler handler = new SatelliteModeHandler(this, lastState);

        // The link made by the transport is assumed to be an HttpClient; any other class makes
        // this cast throw.
        HttpClient client = (HttpClient) link.newLink();

        client.setMethod(0);
        client.setUrl("https://portal.thaleslink:9998/api/v2/about/system");
        client.setRequestProperty("ACCEPT", "application/json");

        // add SSL CA public keys
        InputStream lowerKey = myContext.getResources().openRawResource(R.raw.thales_cert);
        client.setCertStream(lowerKey);

        client.setListener(new ThalesStatusCallback(handler, link));

        // If the request cannot start, the link state is set to 0, with the current time as its
        // timestamp, and satellite mode is turned off at once instead of waiting for a callback.
        if (!client.start()) {
            Debugger.w("MLH", "Error starting transaction");

            ThalesLinkStatus.stateTime = System.currentTimeMillis();
            ThalesLinkStatus.state = 0;
            handler.setSatelliteMode(false);
        }
    }

    /**
     * Ends the ongoing voice call by one of three routes, picked by vendor platform and API level,
     * and returns true only when that route reports success. Any exception is logged and gives
     * false.
     */
    @SuppressLint("MissingPermission")
    public final boolean endCsCall() {
        // Each path sets this from the result of its end-call request.
        boolean ended = false;
        try {
            if (PlatformTunablesHelper.tunables() instanceof Sonim) {
                Debugger.i(TAG, "Use Sonim API to end call");
                SonimCallService service = (SonimCallService) coreSession.sonimManager.getSPCCServiceProvider(context).getService(5);
                try {
                    // A RemoteException from the vendor service is swallowed, so ended stays
                    // false.
                    ended = service.remote.endCall();
                } catch (RemoteException ignored) {
                }
            } else {
                // From API 28 TelecomManager.endCall is public; it needs the ANSWER_PHONE_CALLS
                // permission, and a missing one lands in the outer catch.
                if (Build.VERSION.SDK_INT >= 28) {
                    Debugger.i(TAG, "Use TelecomManager to end call");
                    TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    if (tm != null) {
                        ended = tm.endCall();
                    }
                } else {
                    Debugger.i(TAG, "Use ITelephony to end call telephonyManager=" + telephonyManager);
                    if (telephonyManager != null) {
                        // Below API 28 the hidden getITelephony method is reached by reflection,
                        // and setAccessible lets it be called. A null telephony object leaves
                        // ended false.
                        final Class<? extends TelephonyManager> telephonyManagerClass =
                                (Class<? extends TelephonyManager>) Class.forName(telephonyManager.getClass().getName());
                        final Method method = telephonyManagerClass.getDeclaredMethod("getITelephony");
                        method.setAccessible(true);
                        final Object telephony = method.invoke(telephonyManager);
                        if (telephony != null) {
                            // endCall is hidden API on ITelephony, so it is called the same way.
                            ended = (Boolean) telephony.getClass().getMethod("endCall").invoke(telephony);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Debugger.e(TAG, "Fail: endCsCall: " + ex);
        }
        return ended;
    }

    /**
     * Returns the first non-empty device identifier the platform gives, or null. Example on API 26
     * and up with no vendor API: IMEI of slot 0, then IMEI of slot 1, then device id of slot 0,
     * then device id of slot 1, each tried only while the previous one was null or empty.
     */
    @SuppressLint({"DefaultLocale", "HardwareIds", "MissingPermission"})
    public final String getImei() {
        String id = null;
        try {
            // The vendor service route is used only from API 29, on its own platform; it tries
            // slot 0, then slot 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && PlatformTunablesHelper.tunables() instanceof Sonim) {
                Debugger.i(TAG, "Try Sonim API");
                ImeiService service = (ImeiService) coreSession.sonimManager.getSPCCServiceProvider(context).getService(14);
                id = service.getImei(0);
                if (id == null || id.isEmpty()) {
                    id = service.getImei(1);
                }
            } else if (PlatformTunablesHelper.tunables() instanceof SiyataSD7) {
                Debugger.i(TAG, "Try Siyata API telephonyManager=" + telephonyManager);
                // This platform's IMEI is read through the hidden getImeiForSlotInternal for slot
                // 0 only; errors are printed here and id stays null.
                try {
                    if (telephonyManager != null) {
                        final Class<? extends TelephonyManager> telephonyManagerClass =
                                (Class<? extends TelephonyManager>) Class.forName(telephonyManager.getClass().getName());
                        final Method method = telephonyManagerClass.getDeclaredMethod("getITelephony");
                        method.setAccessible(true);
                        final Object telephony = method.invoke(telephonyManager);
                        if (telephony != null) {
                            id = (String) telephony.getClass().getMethod("getImeiForSlotInternal", int.class).invoke(telephony, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Debugger.v(TAG, "getIMEI: api26+ telephonyManager=" + telephonyManager);
                    if (telephonyManager != null) {
                        // Logs every identifier before choosing one, so a read that throws
                        // SecurityException skips the selection below and id stays null.
                        Debugger.s(TAG, "getIMEI: imei0=" + telephonyManager.getImei(0) + ", imei1" + telephonyManager.getImei(1)
                                + ", meid0=" + telephonyManager.getMeid(0) + ", meid1=" + telephonyManager.getMeid(1)
                                + ", deviceId0=" + telephonyManager.getDeviceId(0) + ", deviceId1=" + telephonyManager.getDeviceId(1)
                                + ", phoneType=" + telephonyManager.getPhoneType());
                        id = telephonyManager.getImei(0);
                        if (id == null || id.isEmpty()) {
                            id = telephonyManager.getImei(1);
                        }
                        if (id == null || id.isEmpty()) {
                            id = telephonyManager.getDeviceId(0);
                        }
                        if (id == null || id.isEmpty()) {
                            id = telephonyManager.getDeviceId(1);
                        }
                    }
                } else {
                    Debugger.v(TAG, "getIMEI: api25- telephonyManager=" + telephonyManager);
                    if (telephonyManager != null) {
                        id = telephonyManager.getDeviceId(0);
                        if (id == null || id.isEmpty()) {
                            id = telephonyManager.getDeviceId(1);
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            // From API 29 non-privileged apps get SecurityException from these reads; it is only
            // logged and the method returns whatever id holds.
            Debugger.w(TAG, "Fail getIMEI: e=" + e.getMessage());
        } catch (Exception e) {
            Debugger.w(TAG, "Fail getIMEI: e=" + e.getMessage());
        }
        return id;
    }

    public final String getPhoneNumber() {
        // Devices without telephony, and emulators, get null at once.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || AppUtils.isEmulator()) {
            return null;
        }

        String phone = null;
        if (telephonyManager != null) {
            try {
                phone = telephonyManager.getLine1Number();

                // Keep only the last 10 digits
                if (phone != null && phone.length() >= 10) {
                    // Keeps the last 10 characters, so a 12-character number such as a plus sign,
                    // a 1 and 10 digits comes back as just the 10 digits. Shorter strings are
                    // returned unchanged, and a read that throws gives null.
                    int trimLen = 10;
                    phone = phone.substring(phone.length() - trimLen);
                }
            } catch (Exception e) {
                phone = null;
            }
        }

        return phone;
    }

    /**
     * Returns the system call state unless it is idle, in which case the state kept by
     * CallStateHandler is used. Without a telephony manager it returns 0, the same value as
     * CALL_STATE_IDLE.
     */
    public final int getPhoneCallState() {
        Debugger.v(TAG, "getPhoneCallState telephonyManager=" + telephonyManager);
        int callState = 0;
        if (telephonyManager != null) {
            callState = telephonyManager.getCallState();
            if (callState == TelephonyManager.CALL_STATE_IDLE) {
                // Fall back to the state tracked from call state events
                callState = phoneCallState;
            }
        }
        return callState;
    }

    public final boolean isWifiDisconnected() {
        // True only when WiFi is switched on but not associated with a network, which getNetworkId
        // reports as -1; onNetworkDown uses it to decide whether the network counts as lost.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return (wifiManager != null && wifiManager.isWifiEnabled() &&
                wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getNetworkId() == -1);
    }

    /**
     * Registers TelephonyCallbackHandler from API 31 and returns whether call-state callbacks are
     * in place. On API 30 and below, or when a handler is already registered, it returns true
     * without doing anything. With no telephony manager it returns false.
     */
    public final boolean registerPhoneStateCallback() {
        boolean configured = Build.VERSION.SDK_INT <= Build.VERSION_CODES.R || telephonyCallback != null;
        if (!configured && telephonyManager != null) {
            // Clears any earlier registration and shuts down its executor before new ones are
            // made.
            unregisterPhoneStateCallback();
            if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                callbackExecutor = Executors.newSingleThreadExecutor();
                telephonyCallback = new TelephonyCallbackHandler();
                try {
                    telephonyManager.registerTelephonyCallback(callbackExecutor, telephonyCallback);
                    configured = true;
                } catch (Exception ex) {
                    Debugger.w(TAG, "Fail registerTelephonyCallback: " + ex);
                    // After a failed registration the handler field is reset and the new executor
                    // is shut down, so a later call tries again.
                    telephonyCallback = null;
                    callbackExecutor.shutdown();
                }
            } else {
                configured = false;
                Debugger.w(TAG, "Skip registerTelephonyCallback: need READ_PHONE_STATE permission");
            }
        }
        return configured;
    }

    public final void unregisterPhoneStateCallback() {
        // The handler field is cleared only when unregistering succeeds; an IllegalStateException
        // leaves it set, and registerPhoneStateCallback then returns true at once. The executor is
        // shut down either way, and the field keeps the shut-down instance.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (telephonyManager != null && telephonyCallback != null) {
                try {
                    telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                    telephonyCallback = null;
                } catch (IllegalStateException ignored) {
                }
            }
            if (callbackExecutor != null) {
                callbackExecutor.shutdown();
            }
        }
    }

    public final String getDataStateName(int dataState) {
        switch (dataState) {
            case TelephonyManager.DATA_SUSPENDED:
                return "SUSPENDED";
            case TelephonyManager.DATA_CONNECTED:
                return "CONNECTED";
            case TelephonyManager.DATA_CONNECTING:
                return "CONNECTING";
            case TelephonyManager.DATA_DISCONNECTED:
                return "DISCONNECTED";
            default:
                return Integer.toString(dataState);
        }
    }

    /**
     * The flag is passed straight to the transport's setEnabled; with no transport the result is
     * false. KeepAliveTimer passes false.
     */
    public final boolean isOnline(boolean check) {
        return networkClient != null && networkClient.setEnabled(check);
    }

    /**
     * True while the active network is being brought up but is not connected yet.
     */
    public final boolean isConnecting() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
        return ni != null && ni.getState() == NetworkInfo.State.CONNECTING;
    }

    /**
     * The active network's id as the system names it, or null without one.
     */
    public final String getNetworkId() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.Network network = cm != null ? cm.getActiveNetwork() : null;
        return network != null ? network.toString() : null;
    }

    public final String getDataActivityName(int dataActivity) {
        switch (dataActivity) {
            case TelephonyManager.DATA_ACTIVITY_IN:
                return "IN";
            case TelephonyManager.DATA_ACTIVITY_OUT:
                return "OUT";
            case TelephonyManager.DATA_ACTIVITY_INOUT:
                return "INOUT";
            case TelephonyManager.DATA_ACTIVITY_NONE:
                return "NONE";
            case TelephonyManager.DATA_ACTIVITY_DORMANT:
                return "DORMANT";
            default:
                return Integer.toString(dataActivity);
        }
    }

    // Listener of callListenerRegistry: the ringer mode sets the implicit DND outside calls.
    public final class RingerModeCallback implements RingerModeReceiver.RingerModeListener {
        /**
         * No ringer-mode handling is written here; the class only holds a reference to the
         * enclosing manager.
         */
        public final NetworkStateManager networkStateManager = NetworkStateManager.this;
    }

    // Ends the EPTT call when a voice call rings or is answered
    public final class CallStateHandler implements HardwareKeyReceiver.KeyListener {
        /**
         * Unlike PhoneStateHandler, these key events update phoneCallState, and they ignore the
         * configured call priority: any active EPTT call is ended unless an emergency call is
         * recording.
         */
        @Override
        public final void onPress() {
            phoneCallState = TelephonyManager.CALL_STATE_RINGING;

            VoiceAudioController player = coreSession.audioPlayer;
            if (player != null) {
                player.setVoiceCallActive();
            }

            // A false result, whether because no EPTT call was active or because recording held
            // it, is logged as an error, but the RINGING notification still goes out.
            if (!endEpttCallIfNeeded()) {
                Debugger.e(TAG + " GPSL", "incomingCall callManager=" + coreSession.callManager);
            }

            ChannelManager channelManager = coreSession.moManager;
            if (channelManager != null) {
                channelManager.notifyListeners(TelephonyManager.CALL_STATE_RINGING);
            }
        }

        @Override
        public final void onRelease() {
            Debugger.i(TAG + " GPSL", "call idle: " + callIdleAction + ", " + coreSession.audioPlayer + ", " + coreSession.moManager);
            // Resets the tracked state so getPhoneCallState again reports what the system reports.
            phoneCallState = TelephonyManager.CALL_STATE_IDLE;

            if (callIdleAction != null)
                callIdleAction.dispatchState();

            VoiceAudioController player = coreSession.audioPlayer;
            if (player != null) {
                player.voiceCallEnded();
            }

            ChannelManager channelManager = coreSession.moManager;
            if (channelManager != null) {
                channelManager.notifyListeners(TelephonyManager.CALL_STATE_IDLE);
            }
        }

        @Override
        public final void onHold() {
            // Marks the call as answered for getPhoneCallState, then runs the same end-if-needed
            // check and notifies OFFHOOK.
            phoneCallState = TelephonyManager.CALL_STATE_OFFHOOK;

            VoiceAudioController player = coreSession.audioPlayer;
            if (player != null) {
                player.setVoiceCallActive();
            }

            if (!endEpttCallIfNeeded()) {
                Debugger.e(TAG + " GPSL", "answeredCall callManager=" + coreSession.callManager);
            }

            ChannelManager channelManager = coreSession.moManager;
            if (channelManager != null) {
                channelManager.notifyListeners(TelephonyManager.CALL_STATE_OFFHOOK);
            }
        }

        /**
         * Returns true only when it actually ended the EPTT calls, using the same endAllCalls
         * arguments as the priority-2 path of the static actions.
         */
        public final boolean endEpttCallIfNeeded() {
            boolean inPttCall = (coreSession.callManager != null && coreSession.callManager.hasActiveCalls());
            if (inPttCall) {
                // Do not end the EPTT call while the user is recording
                boolean emergencyInProgress = (coreSession.callManager.emergencyCall != null &&
                        coreSession.callManager.emergencyCall.isRecordingCall());
                if (!emergencyInProgress) {
                    Debugger.i(TAG + " GPSL", "Voice has priority. Ending EPTT call");
                    coreSession.callManager.endAllCalls(11, false);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Serves both as the legacy telephony listener for data and signal events and as a key
     * listener whose press, release and hold run the same static actions as a ringing, idle and
     * off-hook call. It does not update phoneCallState.
     */
    public final class PhoneStateHandler extends PhoneStateListener implements HardwareKeyReceiver.KeyListener {
        @Override
        public final void onUserMobileDataStateChanged(boolean enabled) {
            Debugger.w(TAG, "onUserMobileDataStateChanged" + enabled);
        }

        @Override
        public final void onPress() {
            incomingCallAction(NetworkStateManager.this);
        }

        @Override
        public final void onRelease() {
            callIdleAction(NetworkStateManager.this);
        }

        @Override
        public final void onHold() {
            answeredCallAction(NetworkStateManager.this);
        }

        @Override
        public final void onDataActivity(int state) {
            logDataActivity(NetworkStateManager.this, state);
        }

        @Override
        public final void onDataConnectionStateChanged(int connectionState, int networkType) {
            logDataConnectionState(NetworkStateManager.this, connectionState, networkType);
        }

        @Override
        public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
            updateSignalStrength(NetworkStateManager.this, signalStrength);
        }
    }

    /**
     * Callback object registered by registerPhoneStateCallback on API 31 and up; its methods run
     * on callbackExecutor, so the static actions it calls run on that single thread.
     */
    public final class TelephonyCallbackHandler extends TelephonyCallback
            implements TelephonyCallback.SignalStrengthsListener,
            TelephonyCallback.CallStateListener,
            TelephonyCallback.DataConnectionStateListener,
            TelephonyCallback.DataActivityListener,
            TelephonyCallback.UserMobileDataStateListener {

        @Override
        public final void onCallStateChanged(int callState) {
            // Each call state maps to one static action; states outside these three are ignored.
            switch (callState) {
                case TelephonyManager.CALL_STATE_RINGING:
                    incomingCallAction(NetworkStateManager.this);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    answeredCallAction(NetworkStateManager.this);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    callIdleAction(NetworkStateManager.this);
                    break;
            }
        }

        @Override
        public final void onUserMobileDataStateChanged(boolean enabled) {
            Debugger.w(TAG, "onUserMobileDataStateChanged" + enabled);
        }

        @Override
        public final void onDataActivity(int state) {
            logDataActivity(NetworkStateManager.this, state);
        }

        @Override
        public final void onDataConnectionStateChanged(int connectionState, int networkType) {
            logDataConnectionState(NetworkStateManager.this, connectionState, networkType);
        }

        @Override
        public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
            updateSignalStrength(NetworkStateManager.this, signalStrength);
        }
    }

    /**
     * Answers the transport's queries from this manager's state. networkConnected is the cached
     * link flag that the voice-call and network handlers set directly, and a live check refreshes
     * it.
     */
    public final class NetworkCallbacks implements TcpTransport.TransportCallbacks {
        public boolean networkConnected = true;

        @Override
        public final void onNetworkError(int code) {
            Debugger.e(TAG, "Network error: " + FailureCodeNames.getFailureName(code));
        }

        /**
         * Returns the index from setNetworkType, not a ConnectivityManager type.
         */
        @Override
        public final int getNetworkType() {
            return networkType;
        }

        /**
         * WiFi RSSI is read live in dBm and is 0 if it cannot be read; any other type returns the
         * stored cellular value from updateSignalStrength.
         */
        @Override
        public final int getRssi() {
            // network type 1 is WiFi
            if (networkType == 1) {
                int rssi = 0;
                try {
                    WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifi != null) {
                        WifiInfo connection = wifi.getConnectionInfo();
                        if (connection != null) {
                            rssi = connection.getRssi();
                            Debugger.i(TAG, "Got WiFi RSSI=" + rssi);
                        }
                    }
                } catch (Exception ex) {
                    Debugger.i(TAG, "Exception getting WiFi RSSI: " + ex);
                }
                return rssi;
            } else {
                Debugger.v(TAG, "Got Cellular RSSI, type=" + networkType + ", rssi=" + signalStrength);
                return signalStrength;
            }
        }

        @Override
        public final boolean isNetworkConnected(boolean exec) {
            // With exec false the cached flag is returned as set by the handlers; with exec true
            // it is refreshed from the active network.
            if (exec) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                // Without a ConnectivityManager the answer is true, and the cached flag is left as
                // it was.
                if (cm == null) {
                    Debugger.e(TAG, "Could not get ConnectivityManager");
                    return true;
                }

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    Debugger.s(TAG, "active network: " + activeNetwork);
                    networkConnected = activeNetwork.isConnected();
                } else {
                    Debugger.w(TAG, "no active network");
                    networkConnected = false;
                }
            }
            return networkConnected;
        }

        /**
         * Creates a new partial wake lock on each call; the caller owns it and must hand it back
         * to releaseWakeLock.
         */
        @Override
        public final Object acquireWakeLock() {
            PowerManager powerMan = coreSession.powerManager;
            PowerManager.WakeLock lock = powerMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LogcatObserver.logTag + ":RealNetworkWakeLock");

            // Allow a maximum of 10 minutes (in case somebody forgets to release it)
            lock.acquire(600000L);

            Debugger.i(TAG, "Acquire wakeLock " + lock);
            return lock;
        }

        /**
         * The timed acquire lets the lock go after its limit, and releasing a lock that is no
         * longer held throws, so release happens only while isHeld is true.
         */
        @Override
        public final void releaseWakeLock(Object wakeLock) {
            if (wakeLock != null) {
                PowerManager.WakeLock lock = (PowerManager.WakeLock) wakeLock;
                if (lock.isHeld()) {
                    Debugger.i(TAG, "Release wakeLock " + wakeLock);
                    lock.release();
                }
            }
        }

    }

    public final class NetworkChangeHandler implements NetworkChangeReceiver.NetworkListener {
        /**
         * Reads the airplane-mode setting to choose between two error bits and two transport
         * status codes. In airplane mode bit 2 is set and the network counts as lost. Otherwise
         * bit 1 is set, and the network counts as lost only if WiFi is on but not associated.
         */
        public final void onNetworkDown() {
            Debugger.v(TAG, "networkDown");
            boolean airplaneMode = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
            if (airplaneMode) {
                coreSession.errorBits |= 2;
                coreSession.networkLost = true;
            } else {
                coreSession.errorBits |= 1;
                if (isWifiDisconnected()) {
                    coreSession.networkLost = true;
                }
            }
            // Clearing the cached flag means isNetworkConnected(false) reports false until
            // onNetworkUp sets it again.
            networkCallbacks.networkConnected = false;
            coreSession.updateNotification();
            if (airplaneMode) {
                networkClient.reportStatus(2);
            } else {
                networkClient.reportStatus(0);
            }
        }

        /**
         * Handles a switch between networks: it refreshes system info, records the new type, tells
         * the transport a change started, then checks whether the transport comes up. If it does
         * not, the change is treated as a network-up event, except on the four mobile subtypes
         * named below.
         */
        public final void onNetworkChange(int type, int subType) {
            Debugger.v(TAG, "networkChange type=" + type + ", subtype=" + subType);
            networkChanged = true;
            fetchSystemInfo();

            if (!suppressNetworkUpdates) {
                setNetworkType(type, subType);
            }

            // reportStart is called before setEnabled(false), so the transport is told of the
            // change before it is probed.
            networkClient.reportStart();
            // The subtype check reads the stored fields, so it sees the new type only when
            // setNetworkType ran above.
            if (!networkClient.setEnabled(false)) {
                // Still down
                if (networkCategory == ConnectivityManager.TYPE_MOBILE) {
                    // these networks do not support simultaneous voice and data,
                    // the transport is shut down upon incoming call - skip this event
                    switch (networkSubtype) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            return;

                        default:
                            break;
                    }
                }

                Debugger.i(TAG, "network was down on wifi or non-CDMA network");
                // Calls onNetworkUp, which sets the network type again even when
                // suppressNetworkUpdates is true.
                onNetworkUp(type, subType);
            }
        }

        /**
         * Records the type, clears error bits 1, 2 and 4, marks the link connected, updates the
         * notification and calls reportDisconnect on the transport. Example: errorBits of 11
         * (binary 1011) become 8 (binary 1000).
         */
        public final void onNetworkUp(int type, int subType) {
            Debugger.v(TAG, "networkUp type=" + type + ", subtype=" + subType);

            setNetworkType(type, subType);

            coreSession.errorBits = coreSession.errorBits & ~1 & ~2 & ~4;
            networkCallbacks.networkConnected = true;

            coreSession.updateNotification();
            networkClient.reportDisconnect();

            // Headless and Talkpod platforms restart the core once the network is up
            PlatformTunables tunables = PlatformTunablesHelper.tunables();
            // The core is started only when it is not running and a username is known, so a
            // repeated network-up event does not start it twice.
            if ((tunables.isHeadless || tunables instanceof Talkpod) &&
                    !coreSession.isCoreRunning() && coreSession.getUsername() != null) {
                coreSession.startCore(coreSession.getUsername());
            }
        }

    }

    /**
     * Keep-alive timer that asks for link status on each expiry and, until the idle-ping deadline
     * passes, sends one presence ping and schedules itself again.
     */
    public final class KeepAliveTimer extends TimerTypes.TimerTask2 {
        public KeepAliveTimer() {
            name = "IpKeepAliveTimer";
        }

        @Override
        public final void expired() {
            // The link-status request goes out on every expiry, the timeout one included.
            ThalesLinkStatus.requestStatus(context, networkClient);

            // A deadline of -1 means the idle ping never times out
            if (idlePingDeadline != -1 && (idlePingDeadline <= 0 || System.currentTimeMillis() >= idlePingDeadline)) {
                // Taken when the deadline is 0, any negative value except -1, or a time already
                // passed. This branch sets the link state to 1, zeroes the carrier count, and does
                // not call setTimer, so the timer stays stopped until something schedules it
                // again.
                Debugger.i(TAG, "Idle ping timeout reached");
                ThalesLinkStatus.state = 1;
                ThalesLinkStatus.carrierCount = 0;
            } else {
                // The session state is read from the inner core session object; states outside the
                // allowed range skip the ping but still re-arm the timer.
                int state = coreSession.coreSession.sessionState;
                // Pings go out only while the transport reports online and the core state is
                // from REGISTERING up to, not including, OFFLINE. The timer is re-armed below
                // either way.
                if (isOnline(false) && state >= SessionState.REGISTERING && state < SessionState.OFFLINE) {
                    Debugger.i(TAG, "sendNextPing");
                    IpPresenceManager om = coreSession.coreSession.presenceProcessor;
                    // Set up for the next request
                    int nextSeq = om.sendCount;
                    // The sequence number sent is the count before the increment, and the count
                    // wraps after 255. Example: a count of 255 sends 255 and resets to 0, so the
                    // next ping sends 0.
                    if (++om.sendCount > 255)
                        om.sendCount = 0;

                    // The ping packet is the 8-bit code 44, the 8-bit sequence number and the
                    // 16-bit session uid, registered with the presence manager as a transaction
                    // under the same code and sequence.
                    Packet packet = new Packet();
                    packet.pack8(44);
                    packet.pack8(nextSeq);
                    packet.pack16(om.session.uid);
                    om.addTransaction(44, nextSeq, packet, -1);
                }
                // Re-arms the same timer instance for 5000 ms.
                timerScheduler.setTimer(keepAliveTimer, 5000L);
            }
        }
    }
}
