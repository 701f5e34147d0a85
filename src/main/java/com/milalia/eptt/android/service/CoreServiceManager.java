/*
 * Runs the Android side of a push-to-talk client around one core session. The constructor starts a
 * dedicated looper thread and blocks until its handler exists. initialize then wires
 * configuration, service states, network and phone monitors, audio, calls, PTT and button
 * receivers to that session. Activation and registration go through startCore and doRegister,
 * which post events to the session's event queue, while applyConfiguration and the ConfigListener
 * callbacks push each new configuration into DND, Bluetooth, duty mode, location and recording.
 * Shutdown has two stages: destroyCore stops the session and, when deregistering while connected,
 * leaves cleanupCore pending behind a 7 s fallback timer; cleanup then unregisters every receiver
 * and quits the looper last.
 */
package com.milalia.eptt.android.service;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;


import app.audio.VoiceAudioController;
import app.audio3.ActionRunnable;
import app.audio3.AppInfoProvider;
import app.audio3.AudioRouteManager;
import app.audio3.ScheduledExecutorWrapper;
import app.audio3.ServiceStartTask;
import app.audio3.ServiceActionCallback;
import app.audio3.TunableServiceCallback;
import app.audio3.Broadcaster;
import app.audio3.ButtonReceiverRegistry;
import app.audio3.CallInfo;
import app.audio3.CallRecordingPlayer;
import app.audio3.ChannelSelector;
import app.audio3.ChannelManager;
import app.audio3.CoreListener;
import app.audio3.NetworkStateManager;
import app.audio3.NetworkChangeReceiver;
import app.audio3.PhoneStateReceiver;
import app.audio3.RingerModeReceiver;
import app.audio3.FeatureStatus;
import app.audio3.DeferredServiceCall;
import app.audio3.HardwareButtonSetup;
import app.audio3.DispatcherHolder;
import app.audio3.KeyStoreCallback;
import app.audio3.KeyStoreInitTask;
import app.audio3.ListController;
import app.audio3.ListenerSet;
import app.audio3.MessageManager;
import app.audio3.PttPressTask;
import app.audio3.PttReleaseTask;
import app.audio3.ListenerDispatchTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.call2.CallDispatchTask;
import app.core.Chunks;
import app.core.DebugLog;
import app.core.TimerTypes;
import app.core2.CoreManager;
import app.core3.AlarmTimerManager;
import app.core3.EncryptedDatabase;
import app.core3.EcDsaKeyStore;
import app.core3.LogcatObserver;
import app.duty.DutyStateController;
import app.dynamite.ContactNameFormatter;
import app.privaren.ButtonController;
import app.privaren.ButtonEventReceiver;
import app.privaren.ChannelKeyReceiver;
import app.privaren.ChannelKeyReceiverBase;
import app.privaren.ChannelKeySource;
import app.privaren.PttReceiverBase;
import app.privaren.LocationTracker;
import app.privaren.HardwareKeyReceiver;
import app.injection.FragmentResultHandler;
import permission.PermissionUtils;
import app.priming.PrimingCallback;
import app.recents.RecentsManager;
import app.satellite.SatellitePrimer;
import thales.link.ThalesLinkStatus;
import app.security.KeyStoreHelper;
import app.sonim.SonimSerialApi;
import app.util.CommonUtils;

import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.FeatureKeyInt;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.milalia.eptt.android.aosp.location.RealLocation;
import com.milalia.eptt.android.common.bluebird.BluebirdRockerSwitchReceiver;
import com.milalia.eptt.android.common.sonim.SonimChannelSelector;
import com.milalia.eptt.android.common.sonim.SonimSpccManager;
import com.milalia.eptt.android.common.talkpod.TalkpodPowerKeyReceiver;
import com.milalia.eptt.android.common.zebra.ZebraPhoneStateReceiver;
import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.UserTunables;
import com.milalia.eptt.android.common.tunable.platforms.Sonim;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5S;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN50;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN50A;
import com.milalia.eptt.android.common.tunable.platforms.Zebra;
import com.milalia.eptt.android.gps.location.LocationController;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.DndState;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.PlatformInfo;
import com.milalia.eptt.core.common.ServiceStates;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.RealJsonParser;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Core part of the EPTT stack.
 * Runs its own looper thread ("ESChatSDK") and holds the core session, the call manager,
 * the configuration and the platform receivers.
 */
public final class CoreServiceManager
{
    // Time to wait for a de-registration before finishing the cleanup when destroying core.
    private static final long DE_REGISTER_WAIT_TIME_MS = 7000L;

    // Service context
    public Context context;

    // Platform/app info provider
    public AppInfoProvider appNameProvider;

    // Core service
    public ESChatService service;

    /**
     * Created once per activation code by createRecentsManager. updatePlaybackManager builds a
     * recorder only while it exists, and stopCore and destroyCore drop it.
     */
    public RecentsManager recentsManager = null;

    // Hardware key/button receivers
    public ButtonReceiverRegistry genericButtonReceivers;
    public HardwareButtonSetup hardwareKeyReceivers;
    /**
     * Vendor key receivers; cleanup unregisters its rocker-switch and power-key receivers and then
     * clears it.
     */
    public HardwareButtonSetup keyReceivers;

    /**
     * Support log helper: startCore stores a logcat snapshot through it, and onSendDebugLog sends
     * a report through it from a background thread.
     */
    public EmailSupport supportLogger;
    public PowerManager powerManager;
    // wakelock for turning screen on
    public PowerManager.WakeLock wakeLock;
    public DutyStateController jobRunner;

    // Broadcast intent receivers for channel selection
    public ChannelSelector channelReceivers;
    /**
     * Handed to the core session in initialize; flushLogs resets it.
     */
    public EncryptedDatabase fileLogger;

    // Recording playback handler
    public CallRecordingPlayer playbackManager;
    /**
     * BLE PTT button manager. doGenericBluetoothLeButtonConnect scans through it, and cleanup
     * disposes its state subscription and clears its seen addresses.
     */
    public ESChatBleManager bleManager;
    // Used for sonim devices.
    public SonimSpccManager sonimManager;
    /**
     * UI location listener. createLocation attaches it to a running tracker and calls onAttached,
     * and stopCore and destroyCore drop it.
     */
    public CoreBinder.CoreBinderListener locationCallback;
    /**
     * Null until initialize builds it and null again after a deregistering shutdown, so methods
     * that use it without a check (doRegister, onDndStateChanged, updatePlaybackManager) need it
     * set.
     */
    public CoreManager coreSession = null;
    public ContactList contacts = null;
    public GroupList groups = null;
    public GroupMemberList groupMembers = null;

    /**
     * These three start in the error state: with serviceFailed set and either serverError or a
     * nonzero errorBits, updateNotification shows the error icon. destroyCore restores serverError
     * and errorBits 4, and the configuration callbacks set and clear bit 4.
     */
    public boolean serverError = true;
    public int errorBits = 4;
    public boolean serviceFailed = true;

    // Set by the network monitor when the data connection went away.
    public boolean networkLost = false;

    public boolean coreReady;

    public boolean ready = false;

    /**
     * Gates createMessageManager, which builds a local message store only while this is true.
     */
    public boolean messagesAllowed = false;
    // Set once the core's messaging feature report (feature 0) has been seen.
    public boolean messagingChecked = false;
    // Set by the first feature 1 report; that report creates the location service.
    public boolean optionalFeatureSupported = false;

    /**
     * Whether the device declares the location feature; set in initialize and required by
     * createLocation before any tracker starts.
     */
    public boolean locationSupported = false;
    // The hard keyboard state last seen; on a flip phone the keyboard hides when the flip closes.
    public int keyboardHidden = android.content.res.Configuration.HARDKEYBOARDHIDDEN_UNDEFINED;
    public MessageManager messageManager = null;
    /**
     * callSession and connectionManager are only cleared in this class, by stopCore and
     * destroyCore.
     */
    public ListController callSession = null;
    public CoreBinder connectionManager = null;

    /**
     * The running location tracker, Play services or platform based, built by createLocation; it
     * is set to null whenever it is force-stopped.
     */
    public LocationTracker locationService;
    /**
     * Set when a Bluetooth button connect is skipped for missing permissions; nothing in this
     * class clears it.
     */
    public boolean permissionsSkipped = false;
    public ServiceStateManager stateManager;

    // True while a shutdown is waiting for the de-registration to finish
    public boolean dieRequested = false;

    public int serviceMode = 1;
    public String activationCodeCache = null;
    /** The licence key a sign-in left (activation in state 15 restarts only with it); none is cached here. */
    public String debugTag = null;
    public String statusText = null;
    // The OAuth sign-in the server asked for last (ChannelChangeRunnable): the sign-in URL and the
    // response type, "code" or "token".
    public String oauthUrl = null;
    public String oauthResponseType = null;
    /**
     * Dispatches listener callbacks and PTT tasks on its own handler. destroyCore resets its
     * pending ids and flags instead of replacing it.
     */
    public ChannelManager moManager;
    /**
     * Owns the active calls, the emergency timers and the selected calls. destroyCore ends and
     * clears them, and a deregistering shutdown sets it to null.
     */
    public ESChatCallManager callManager;
    public ConfigManager configManager;
    public PlatformInfo platformInfo;

    /**
     * The core thread's looper and handler. The constructor waits until handler is set, and
     * cleanup quits the looper, after which posts to the handler fail.
     */
    public Looper looper;
    public Handler handler;
    /**
     * Receives PTT key changes from updatePttState and the headset button, and reports presses and
     * releases back through PttListener.
     */
    public PttButtonStateMachine pttStateMachine;
    public AudioRouteManager audioRouteManager;
    public VoiceAudioController audioPlayer;
    /**
     * Holds the voice-privacy key pair loaded or made in initialize, and also takes the debug
     * filter in applyConfiguration.
     */
    public EcDsaKeyStore logFilter;
    public RealJsonParser jsonParser;
    /**
     * Timer manager used for the wake-lock and de-registration timers; cleanupCore and cleanup
     * stop all its timers.
     */
    public AlarmTimerManager debugDirProvider;
    // Task timers for the UI side, on debugDirProvider
    public ScheduledExecutorWrapper timerScheduler;
    /**
     * Owns the connectivity, phone-call and ringer receivers registered in initialize; cleanup
     * unregisters them all and sets it to null.
     */
    public NetworkStateManager networkMonitor;
    public FeatureStatus featureStatus;


    /**
     * Blocks the caller until the core thread is up, so handler is normally ready for posts when
     * the constructor returns. The null check under the lock skips the wait when the handler
     * already exists. An interrupt ends the wait early, and the constructor returns anyway.
     */
    public CoreServiceManager() {

        // Start the core thread and wait until its handler exists
        final Object lock = new Object();
        Thread thread = new Thread(new CallDispatchTask(this, lock, 3));
        thread.setName("ESChatSDK");
        thread.start();
        synchronized (lock) {
            if (handler == null) {
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                    // ignored
                }
            }
        }
    }

    /**
     * Builds the service's parts on the core thread: timers, service states, the stored
     * configuration, the platform dispatcher, the voice-privacy keys, the network monitor and the
     * core session. The session starts idle; startCore or doRegister sets it going.
     */
    public final void initialize() {
        Debugger.i("ESCMan", "initialize");
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        debugDirProvider = new AlarmTimerManager(context, AlarmReceiver.class);
        AlarmReceiver.setUtil(debugDirProvider);
        timerScheduler = new ScheduledExecutorWrapper(this);
        jsonParser = new RealJsonParser();
        // The state manager has to exist before the duty controller and config manager, which both
        // take it. initServiceStates runs only once the config manager and its listener are in
        // place.
        stateManager = new ServiceStateManager(this);
        jobRunner = new DutyStateController(stateManager);
        configManager = new ConfigManager(context, jsonParser, stateManager);
        configManager.listener = new ConfigListener();
        stateManager.initServiceStates();
        moManager = new ChannelManager(this);
        featureStatus = new FeatureStatus(this);
        locationSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);

        platformInfo = new PlatformInfo();
        platformInfo.os = "Android";
        platformInfo.osVer = Build.VERSION.RELEASE;
        platformInfo.make = Build.MANUFACTURER;
        platformInfo.model = Build.MODEL;
        platformInfo.brand = Build.BRAND;
        // getBuildNumber returns a long; the cast keeps the low 32 bits, and a failed lookup gives
        // -1.
        platformInfo.softwareVersion = (int) getBuildNumber();
        // the app's id at the OAuth sign-in service (OauthFragment, CoreManager's access token request)
        platformInfo.clientId = ContactNameFormatter.getMetaDataString(context, "clientId");

        // The voice-privacy key pair is kept encrypted in keyfileE; a first start makes one.
        logFilter = new EcDsaKeyStore(context);
        // loadKey is tried first and generateKey runs only when it fails. Only a failure of both
        // is logged, and the service keeps starting without a key.
        if (!logFilter.loadKey() && !logFilter.generateKey()) {
            Debugger.e("ESCMan", "no voice privacy key");
        }
        fileLogger = new EncryptedDatabase(context);
        networkMonitor = new NetworkStateManager(this);
        // Connectivity broadcasts drive the transport: up, change and down reach the session.
        networkMonitor.callIdleAction = new NetworkChangeReceiver();
        // The handler classes are inner classes bound to this monitor instance, so the monitor
        // must be built before any of them.
        networkMonitor.callIdleAction.listener = networkMonitor.new NetworkChangeHandler();
        context.registerReceiver(networkMonitor.callIdleAction, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Phone calls: ringing, answered and idle reach the monitor (a voice call may end the PTT
        // call); above API 30 through a TelephonyCallback, before that through the phone-state
        // broadcast and a PhoneStateListener for the signal and data logs.
        networkMonitor.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // SDK above R means API 31 and later, where the monitor registers its own callback and no
        // broadcast receiver is created.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            networkMonitor.registerPhoneStateCallback();
        } else {
            NetworkStateManager.PhoneStateHandler phoneStateHandler = networkMonitor.new PhoneStateHandler();
            PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver();
            phoneStateReceiver.setListener(phoneStateHandler);
            context.registerReceiver(phoneStateReceiver, phoneStateReceiver.getIntentFilter());
            networkMonitor.callStateMonitor = phoneStateReceiver;
            // Without a telephony service the listener registration is skipped, leaving only the
            // phone-state broadcast receiver.
            if (networkMonitor.telephonyManager != null) {
                networkMonitor.telephonyManager.listen(phoneStateHandler, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                        | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
            }
        }
        // Zebra Wi-Fi calling reports its voice calls by broadcast; they end the PTT call too.
        if (PlatformTunablesHelper.tunables() instanceof Zebra) {
            ZebraPhoneStateReceiver zebraCallReceiver = new ZebraPhoneStateReceiver();
            zebraCallReceiver.setListener(networkMonitor.new CallStateHandler());
            context.registerReceiver(zebraCallReceiver, zebraCallReceiver.getIntentFilter());
            networkMonitor.dataStateMonitor = zebraCallReceiver;
        }
        // The ringer mode drives the implicit DND.
        networkMonitor.callListenerRegistry = new RingerModeReceiver();
        networkMonitor.callListenerRegistry.listener = networkMonitor.new RingerModeCallback();
        context.registerReceiver(networkMonitor.callListenerRegistry, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // Voice audio is the calls' byte queue, so it comes before the session.
        audioPlayer = new VoiceAudioController(context, null, stateManager.new ServiceStateListener(), PlatformTunablesHelper.tunables(), looper);
        // The session shares the timer manager, the network client, the key store, the file logger
        // and the audio controller built above, so all of them must exist first.
        coreSession = new CoreManager(moManager, debugDirProvider, networkMonitor.networkClient, logFilter, fileLogger, audioPlayer);

        // The platform side of the session: audio routes, the calls, the PTT key, channel
        // selection and the support log.
        audioRouteManager = new AudioRouteManager(this, audioPlayer);
        callManager = new ESChatCallManager(this);
        pttStateMachine = new PttButtonStateMachine(this, callManager, audioPlayer);
        // The call manager and the PTT state machine refer to each other: the call manager gets
        // the state machine as its selection state only after both are built.
        callManager.selectionState = pttStateMachine;
        pttStateMachine.listener = new PttListener();
        // The headset media button as a PTT key: the media session hands its key events to the
        // button's state machine, whose press and release reach the PTT state machine.
        DispatcherHolder headsetButton = new DispatcherHolder(debugDirProvider);
        headsetButton.service = pttStateMachine;
        audioPlayer.mediaButtonHandler.buttonHandler = headsetButton.dispatcher;
        // The Sonim vendor services (serial number, IMEI, call control, channel knob).
        sonimManager = new SonimSpccManager();
        // The channel selector is built before the BLE manager because the BLE manager takes its
        // selector callback.
        channelReceivers = new ChannelSelector(this);
        // Bluetooth LE PTT buttons: their PTT, emergency and channel keys reach the same handlers
        // as the wired keys.
        bleManager = new ESChatBleManager(this, new TunableServiceCallback(this), new ServiceActionCallback(this),
                channelReceivers.selectorCallback, stateManager);
        supportLogger = new EmailSupport(this);
        // Hardware PTT and emergency buttons, and the vendor keys.
        genericButtonReceivers = new ButtonReceiverRegistry(this);
        keyReceivers = new HardwareButtonSetup(this);
        // the service reports ready (ESChatService.isReady) once this is set
        ready = true;
    }

    /**
     * Reads the appDebugTag preference into the log tag and keeps the current tag when it is
     * unset. It creates the shared debug log in the app's files directory only if none exists yet,
     * so later calls leave an existing log alone.
     */
    public static void applyDebugTag(Context context) {
        String debugTag = ContactNameFormatter.getPrefString(context, "appDebugTag");
        if (debugTag != null) {
            LogcatObserver.logTag = debugTag;
        }
        // The debug log the support report zips up (EmailSupport): nothing else creates it.
        if (Debugger.getInstance() == null) {
            Debugger.create(context.getFilesDir().getPath(), new LogcatObserver());
        }
    }

    /**
     * Runs the key store setup as an asynchronous task and hands its result to the callback
     * through a FragmentResultHandler; the single empty string is the task's only argument.
     */
    public static void createKeyStore(Context context, KeyStoreCallback callback) {
        Log.e(LogcatObserver.logTag, "createKeyStoreAsync");
        new KeyStoreInitTask(context, new FragmentResultHandler(callback, 8)::run).execute(new String[]{""});
    }

    /**
     * Picks the source by platform: on API 29 and later with the vendor tunables matched here it
     * asks the vendor service for provider 3, below Android 8 it reads Build.SERIAL, and otherwise
     * it calls Build.getSerial when READ_PHONE_STATE is granted. Any failure gives null, and a
     * found value is upper-cased with the default locale, so abc123 becomes ABC123.
     */
    @SuppressLint({"DefaultLocale", "HardwareIds", "MissingPermission"})
    public final String getSerialNumber() {

        String serialNum = null;
        if (Build.VERSION.SDK_INT >= 29 && PlatformTunablesHelper.tunables() instanceof Sonim) {
            Debugger.i("ESCMan", "Try Sonim API");
            try {
                SonimSerialApi sonimApiProvider = (SonimSerialApi) sonimManager.getSPCCServiceProvider(context).getService(3);
                if (sonimApiProvider != null) {
                    try {
                        serialNum = sonimApiProvider.binder.getSerialNumber();
                    } catch (RemoteException e) {
                        serialNum = null;
                    }
                } else {
                    Debugger.i("ESCMan", "Failed to get Sonim API");
                }
            } catch (Exception e) {
                serialNum = null;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Android Version less than 8
            serialNum = Build.SERIAL;

        } else { // This is running on Android 8 or above.
            try {
                // Build.getSerial throws SecurityException without the permission, so the plain
                // field is read instead, and the catch covers a throw from either call.
                if (PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                    serialNum = Build.getSerial();
                } else {
                    serialNum = Build.SERIAL;
                }
            } catch (SecurityException se) {
                Debugger.w("ESCMan", "Fail getSerialNumber: SERIAL=" + Build.SERIAL + ", e=" + se);
                serialNum = null;
            }
        }

        return serialNum == null ? null : serialNum.toUpperCase(Locale.getDefault());
    }


    /**
     * Reads the session's state field directly; without a session it returns 0.
     */
    public final int getSessionState() {
        CoreManager cm = coreSession;
        return cm != null ? cm.sessionState : 0;
    }


    /**
     * With full set, the build code is appended to the version name: name 3.2 and code 415 give
     * "3.2 (Build 415)". The long code is used from API 28 on. A package that cannot be found
     * gives "Unknown".
     */
    public final String getAppVersion(boolean full) {

        String version;
        try {
            ComponentName comp = new ComponentName(this.context, ESChatService.class);
            PackageInfo pinfo = this.context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            if (full) {

                long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pinfo.getLongVersionCode() : pinfo.versionCode;

                version = pinfo.versionName + " (Build " + versionCode + ")";
            } else {
                version = pinfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Debugger.w("ESCMan", "Fail getVersionName: " + e.toString());
            e.printStackTrace();
            return "Unknown";
        }

        return version;
    }

    /**
     * A positive id wins over the name: groupId 12 is looked up by id even when a name is given,
     * and only a groupId of 0 or below falls back to the name. Without a loaded group list either
     * path gives false, and every false result is logged.
     */
    public final boolean groupExists(int groupId, String name) {
        boolean exists;
        if (groupId > 0 && groups != null) {
            // join using id
            exists = null != groups.getEntryById(groupId);
        } else if (name != null) {
            // join using name
            exists = groups != null && groups.getEntry(name) != null;
        } else {
            exists = false;
        }
        if (!exists) {
            Debugger.w("ESCMan", "groupExists: Fail: " + groupId + ", " + groups);
            Debugger.s("ESCMan", "groupExists: Fail: name=" + name);
        }
        return exists;

    }

    /**
     * Creates the recording player only when the recording value is positive, recents are shown,
     * an activation code exists and the recents manager is built. It tears an existing player down
     * when any of the first three no longer holds. In every case the session's call counter is
     * pointed at the player's recorder or cleared, so coreSession must not be null. Example:
     * fkRecording 0 with a running player quits it and sets the counter to null.
     */
    public final void updatePlaybackManager() {

        final Configuration config = configManager.getConfiguration();
        // Without a configuration the value is -1, which counts as recording off.
        int fkRecording = config != null ? config.featureKeyInts[6] : -1;
        boolean fkRecents = config != null && config.featureKeys[FeatureKey.FK_SHOW_RECENT];
        String alias = getUsername();

        Debugger.i("ESCMan",
                "createPlaybackManager" +
                        " manager=" + (playbackManager == null ? "null" : "set") +
                        ", fkRecording=" + fkRecording +
                        ", fkRecents=" + fkRecents +
                        ", ac=" + alias);

        // A missing recents manager blocks creation but does not tear down a player that already
        // exists.
        if (playbackManager == null) {
            if (fkRecording > 0) {
                if (fkRecents && alias != null) {
                    if (recentsManager != null) {
                        playbackManager = new CallRecordingPlayer(
                                this.context, audioPlayer, logFilter, recentsManager, alias, fkRecording, looper);
                    }
                }
            }
        } else {
            if (fkRecording <= 0 || !fkRecents || alias == null) {
                // teardown the manager
                playbackManager.quitRecording();
                playbackManager = null;
            }
        }
        coreSession.setCallCounter(playbackManager == null ? null : playbackManager.recorder);
    }

    /**
     * Recomputes the reported location state, saves the states and refreshes the notification. It
     * then either posts a service-state update to a registered session and sets the session's
     * location listener, or, without an update or a session, has the dispatcher tell listeners
     * instead. A change in the location state forces doUpdate: with providers on, userLocation 1
     * and a stored state of 0, the state becomes 1 and an update is sent.
     */
    public final void updateCoreServiceStates(boolean doUpdate) {

        Debugger.i("ESCMan", "updateCoreServiceStates: " + doUpdate + ", " + stateManager);
        if (stateManager == null) {
            return;
        }
        final Configuration cfg = configManager.getConfiguration();
        boolean emerg = callManager != null && callManager.isEmergencyActive();
        ServiceStates states = stateManager.serviceStates;

        Debugger.w("ESCMan",
                "updateCoreServiceStates: dnd=" + states.dnd +
                        ", silent=" + states.silent +
                        ", emergencyCallActive=" + emerg);
        boolean gpsAvailable = LocationController.isGooglePlayServicesInstalled(context) ? LocationTracker.isLocationEnabled(context) : LocationTracker.isLocationEnabled(context);
        Debugger.i("ESCMan", "location provider state: " + states.location);
        // With providers on, the reported state copies the user's choice; with them off it is
        // forced to 0. Either change forces an update.
        if (gpsAvailable) {
            if (states.location != stateManager.userLocation) {
                doUpdate = true;
            }
            Debugger.w("ESCMan", "location provider on: " + doUpdate);
            stateManager.serviceStates.location = stateManager.userLocation;
        } else {
            if (states.location != 0) {
                doUpdate = true;
            }
            Debugger.w("ESCMan", "location provider off: " + doUpdate);
            stateManager.serviceStates.location = 0;
        }


        // States are saved only once an activation code is stored.
        if (getUsername() != null) {
            stateManager.saveServiceStates();
        }

        updateNotification();

        if (doUpdate) {
            CoreManager cm = coreSession;
            if (cm != null) {
                int ss = cm.sessionState;
                // STOPPED, UNREGISTERED and SIGNING_OUT are the ones the log reports as
                // unregistered, and no update is queued for them. The location listener can still
                // be registered below.
                if (ss != SessionState.SIGNING_OUT && ss != SessionState.STOPPED && ss != SessionState.UNREGISTERED) {
                    cm.eventQueue.post(cm.new UpdateServiceStatesEvent());
                } else {
                    Debugger.i("ESCMan", "Not doing updateServiceStates since unregistered, ss=" + SessionState.getName(ss));
                }

                if (cfg != null) {
                    boolean[] featureKeys = cfg.featureKeys;
                    // The location listener is registered only when FK_REPORT_LOCATION is set, and
                    // either the user location state is nonzero or both FK_ALLOW_LOCATION_DISABLE and
                    // FK_FORCE_DUTY_MODE are off.
                    if ((!featureKeys[FeatureKey.FK_FORCE_DUTY_MODE] && !featureKeys[FeatureKey.FK_ALLOW_LOCATION_DISABLE] || stateManager.userLocation != 0) && featureKeys[FeatureKey.FK_REPORT_LOCATION]) {
                        Debugger.i("ESCMan", "updateCoreServiceStates: registerLocation");
                        coreSession.setLocationListener(locationService);
                        return;
                    }
                    // Otherwise (sharing turned off) the core reports no location, as createLocation does.
                    Debugger.i("ESCMan", "updateCoreServiceStates: deregisterLocation");
                    coreSession.setLocationListener(null);
                }
                // Every path that had a session returns here, so the dispatcher notice below runs
                // only when doUpdate stayed false or there is no session.
                return;
            }
        }
        // moManager tells its listeners the states changed, without any core update.
        ChannelManager dispatcher = moManager;
        if (dispatcher != null) {
            Debugger.i("MO", "serviceStateUpdate");
            dispatcher.handler.post(new ListenerDispatchTask(dispatcher, 1));
        }
    }


    /**
     * Only reports whether the listener is registered with the dispatcher; nothing is handled
     * here.
     */
    public final boolean handleStateMessage(CoreListener listener) {
        return moManager.listeners.contains(listener);
    }


    /**
     * Does nothing once a recents manager exists. A missing RECENTS_KEY is generated as a random
     * UUID and stored, and createdDbKey tells the manager that the key is new. Without a key or an
     * activation code it only logs, so a later call retries; by then the stored key is found and
     * createdDbKey is false.
     */
    public final void createRecentsManager() {
        if (recentsManager == null) {
            boolean createdDbKey;
            if (KeyStoreHelper.retrieveKey("RECENTS_KEY") == null) {
                Debugger.i("KSH", "generatePassword");
                KeyStoreHelper.storeKey(UUID.randomUUID().toString(), "RECENTS_KEY");
                createdDbKey = true;
            } else {
                createdDbKey = false;
            }
            String RECENTS_KEY = KeyStoreHelper.retrieveKey("RECENTS_KEY");
            String username = getUsername();
            if (RECENTS_KEY != null && username != null) {
                // The activation code is passed upper-cased with the default locale.
                recentsManager = new RecentsManager(this, username.toUpperCase(Locale.getDefault()), RECENTS_KEY, createdDbKey, PlatformTunablesHelper.tunables());
            } else {
                Debugger.e("ESCMan", "error getting recents db password");
            }
            Debugger.i("ESCMan", "createRecentsManager: rm=" + recentsManager + ", bob=" + (RECENTS_KEY != null ? "set" : "null"));
        }
    }

    /**
     * Connected means a session exists and its notifyReadyChanged returns true.
     */
    public final boolean isConnected() {
        CoreManager cm = coreSession;
        return cm != null && cm.notifyReadyChanged();
    }

    /**
     * Clears DND and silent only where each is 1, and pushes a state update only when at least one
     * of them changed, so a call with both at 0 does nothing beyond the log.
     */
    public final void disableDnd() {
        final int dnd = stateManager.getStoredDnd();
        int storedSilent = stateManager.serviceStates.silent;
        Debugger.i("ESCMan", "disableDnd: " + dnd + ", " + storedSilent);
        if (dnd == 1) {
            ServiceStateManager mgr = stateManager;
            Debugger.i("SSSP", "setUserDnd " + 0);
            mgr.serviceStates.dnd = 0;
            mgr.saveServiceStates();
        }

        if (storedSilent == 1) {
            stateManager.setSilent(0);
        }

        if (dnd == 1 || storedSilent == 1) {
            updateCoreServiceStates(true);
        }

    }

    /**
     * Runs only with a generic Bluetooth button and a configuration. With permissions granted,
     * headset type 3 and a found address start the button, while any other type or a missing
     * address stops it. Missing permissions leave the button as it is and set permissionsSkipped.
     */
    public final void doBluetoothButtonConnect() {
        final ButtonController genericBluetoothButton = genericButtonReceivers == null ? null : genericButtonReceivers.bluetoothButton;
        final Configuration cfg = configManager.getConfiguration();
        if (genericBluetoothButton != null && cfg != null) {
            boolean permitted = PermissionUtils.hasBluetoothConnectPermission(context);

            // Additional check for BLUETOOTH_SCAN on Android 12 or higher.
            if (Build.VERSION.SDK_INT > 30) {
                permitted &= PermissionUtils.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN);

            }

            if (permitted) {
                Debugger.i("ESCMan", "doBluetoothButtonConnect headsetType=" + cfg.headsetSoundProfile.headsetType.use +
                        ", genericBluetoothButton=" + genericBluetoothButton);
                // start bluetooth
                int headsetType = cfg.headsetSoundProfile.headsetType.use;

                if (headsetType == 3) {
                    String preferredAddress = audioRouteManager.findBluetoothAddress();
                    if (preferredAddress != null) {
                        Debugger.i("ESCMan", "Bluetooth address=" + preferredAddress);
                        // Try and connect to actual button
                        genericBluetoothButton.start(preferredAddress);
                        return;
                    }
                }
                genericBluetoothButton.stop();

            } else {
                Debugger.w("ESCMan", "Skip doGenericBluetoothButtonConnect: permissions");
                permissionsSkipped = true;
            }
        }
    }

    // Used for Bluetooth Ble
    public final void doGenericBluetoothLeButtonConnect() {
        // Only headset type 4 with a non-empty preferred address acts; other types leave any BLE
        // connection alone. A 10 000 ms scan starts unless the connected device already has the
        // preferred MAC address and is connected or connecting.
        final Configuration cfg = configManager.getConfiguration();
        if (cfg != null && bleManager != null) {
            if (!PermissionUtils.hasBluetoothConnectPermission(context)) {
                Debugger.w("ESCMan", "Skip doGenericBluetoothLeButtonConnect: no BLUETOOTH_CONNECT permission");
                this.permissionsSkipped = true;
                return;
            }

            Debugger.i("ESCMan", "doGenericBluetoothLeButtonConnect headsetType=" + cfg.headsetSoundProfile.headsetType.use);
            // start bluetooth
            int headsetType = cfg.headsetSoundProfile.headsetType.use;
            if (headsetType == 4) {
                String preferredAddress = bleManager.getPreferredButton();
                final RxBleDevice curConnDevice = bleManager.connectedDevice;

                if (preferredAddress != null && preferredAddress.length() > 0) {
                    // try and connect to actual button
                    Debugger.s("ESCMan", "Preferred bluetooth LE button address=" + preferredAddress);

                    // If the current state is connection, skip the scanning.
                    if (curConnDevice != null && curConnDevice.getMacAddress().equals(preferredAddress)
                            && (curConnDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED
                            || curConnDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTING)) {
                        Debugger.i("ESCMan", "Preferred address matches already device " + curConnDevice.getName() + " " + curConnDevice.getConnectionState().name());
                    } else {
                        Debugger.i("ESCMan", "scan for preferred");
                        bleManager.scan(true, 10000L);
                    }
                }
            }
        }
    }

    /**
     * Prepares local state in a fixed order (recents store, configuration, network type, recording
     * player) and then posts one registration event. A configuration with provision info posts
     * RegisterEvent, provision info alone posts ProvisionRegisterEvent, and with no provision info
     * nothing is posted. Each post also needs the session's platform callback, and coreSession
     * itself must be set.
     */
    public final void doRegister() {
        Debugger.i("ESCMan", "doRegister");
        createRecentsManager();
        applyConfiguration();
        // update the network type from the active network
        NetworkStateManager monitor = networkMonitor;
        // Skipped while the monitor suppresses network updates; with no active network the stored
        // type is left as it is.
        if (!monitor.suppressNetworkUpdates) {
            ConnectivityManager cm = (ConnectivityManager) monitor.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
            if (ni != null) {
                Debugger.v("SNM", "ni type=" + ni.getType() + ", subtype=" + ni.getSubtype());
                monitor.setNetworkType(ni.getType(), ni.getSubtype());
            }
        }
        updatePlaybackManager();

        Configuration cfg = configManager.getConfiguration();
        if (cfg != null && configManager.getProvisionInfo() != null) {
            CoreManager cm = coreSession;
            Configuration.ProvisionInfo pi = configManager.getProvisionInfo();
            PlatformInfo pli = platformInfo;
            ServiceStates ss = stateManager.serviceStates;
            if (cm.platformCallback != null && cfg != null && pli != null && ss != null && pi != null) {
                cm.eventQueue.post(cm.new RegisterEvent(cfg, pli, ss, pi));
            }
        } else if (configManager.getProvisionInfo() != null) {
            CoreManager cm = coreSession;
            Configuration.ProvisionInfo pi = configManager.getProvisionInfo();
            PlatformInfo pli = platformInfo;
            ServiceStates ss = stateManager.serviceStates;
            if (cm.platformCallback != null && pi != null && pli != null && ss != null) {
                cm.eventQueue.post(cm.new ProvisionRegisterEvent(pi, pli, ss));
            }
        }
    }

    /**
     * Creates the screen wake lock on first use. If the lock is not already held, it acquires it
     * with a 1000 ms timeout and arms a 2000 ms timer that calls undoMainScreenTurnOn.
     * ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it lit briefly after
     * release. The held check stops repeated calls from stacking acquisitions.
     */
    public final void mainScreenTurnOn() {
        Debugger.i("ESCMan", "mainScreenTurnOn: " + (wakeLock != null ? Boolean.valueOf(wakeLock.isHeld()) : null));
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "eptt:CoreServiceWakeLock");
            }
        }
        if (wakeLock != null) {
            // Locking on the wake lock keeps the held check and the acquire together against
            // undoMainScreenTurnOn on another thread.
            synchronized (wakeLock) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire(1000L);
                    debugDirProvider.setTimer(new TimerTypes.TimerTask2() {

                        @Override
                        public final void expired() {
                            undoMainScreenTurnOn();
                        }
                    }, 2000L);
                }
            }
        }
    }

    /**
     * The SOS_PRESS broadcast goes out whether or not emergencies are enabled. With them enabled,
     * a press arms the emergency press timer: with holdTimeCancel while an emergency is active, or
     * with holdTimeStart when the emergency config is valid or the first active call is an
     * emergency. A release before the timer fires cancels it, so a short press does nothing.
     * callManager must be set.
     */
    public final void emergencyButtonPress() {
        if (service != null) {
            service.serviceHelper.sendIntent("com.milalia.eptt.android.SOS_PRESS", null);
        }
        ESChatCallManager mgr = callManager;
        Debugger.i("ESCCallMan", "Emergency button press");
        if (mgr.emergencyEnabled) {
            boolean hasEmergencyCall;
            boolean hasCalls;
            // The call list is read under its own lock, so the size check and get(0) see the same
            // list.
            synchronized (mgr.activeCalls) {
                hasCalls = mgr.activeCalls.size() > 0;
                hasEmergencyCall = hasCalls && mgr.activeCalls.get(0).isEmergencyActive();
            }
            Configuration configuration = mgr.getConfiguration();
            if (configuration != null && mgr.isEmergencyActive()) {
                int holdTime = configuration.emergencyCall.holdTimeCancel.use;
                mgr.scheduler.setTimer(mgr.emergencyPressTimer, holdTime);
            } else if (configuration != null && (mgr.hasValidEmergencyConfig() || hasEmergencyCall)) {
                int holdTime = configuration.emergencyCall.holdTimeStart.use;
                mgr.scheduler.setTimer(mgr.emergencyPressTimer, holdTime);
            } else {
                Debugger.i("ESCCallMan", "Skip emergencyButtonPress: " + hasCalls);
            }
        }
    }

    /**
     * Mirrors the press: broadcasts SOS_RELEASE and cancels the hold timer, which keeps a press
     * shorter than the hold time from acting.
     */
    public final void emergencyButtonRelease() {
        if (service != null) {
            service.serviceHelper.sendIntent("com.milalia.eptt.android.SOS_RELEASE", null);
        }
        ESChatCallManager mgr = callManager;
        Debugger.i("ESCCallMan", "cancel emergency timer");
        if (mgr.emergencyEnabled) {
            mgr.scheduler.cancelTimer(mgr.emergencyPressTimer);
        }
    }

    /**
     * Builds a plain-text report: app name and package, the signing certificate's SHA-1
     * fingerprint, the debug, data and source directories, manifest metadata, permission states,
     * battery optimisation and both preference dumps. A section that fails is logged or printed,
     * and the report carries on. API 23 is needed for isIgnoringBatteryOptimizations.
     */
    @TargetApi(23)
    public final String describeSystem() {
        StringBuilder sb = new StringBuilder("\n" + (appNameProvider != null ? appNameProvider.getApplicationName() : "Unknown"));
        String packageName = context.getPackageName();
        sb.append("Package: ").append(packageName);

        // Show signing certificate SHA1 fingerprint
        sb.append("\nFingerprint SHA1: ");
        String fingerprint = null;
        // Only the first signature is fingerprinted. With none, the null array makes the stream
        // constructor throw, so the catch leaves fingerprint null and the report shows "null".
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo != null ? packageInfo.signatures : null;
            byte[] certBytes = signatures != null && signatures.length > 0 ? signatures[0].toByteArray() : null;
            ByteArrayInputStream stream = new ByteArrayInputStream(certBytes);
            Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(stream);
            fingerprint = Helpers.toHexString(MessageDigest.getInstance("SHA1").digest(certificate.getEncoded()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append(fingerprint);

        sb.append("\nDebugDir: ").append(AlarmTimerManager.getDebugDirectoryName(context));

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            sb.append("\nDataDir: ").append(appInfo.dataDir);
            sb.append("\nSourceDir: ").append(appInfo.sourceDir);
            sb.append("\n\nMetadata: ");
            if (appInfo.metaData != null) {
                for (String key : appInfo.metaData.keySet()) {
                    sb.append("\n ").append(key).append(" = ").append(appInfo.metaData.get(key));
                }
            }
        } catch (Exception e) {
            Debugger.w("ESCMan", "Fail getPackageInfoAsString: ApplicationInfo: " + e);
        }

        // Permissions are listed only while the service exists, since describePermission belongs
        // to it.
        if (service != null) {
            sb.append("\n\nPermissions:");
            // Check all the required permissions and add answer to the list
            sb.append(service.describePermission(Manifest.permission.GET_ACCOUNTS));
            sb.append(service.describePermission(Manifest.permission.READ_CONTACTS));
            sb.append(service.describePermission(Manifest.permission.WRITE_CONTACTS));
            sb.append(service.describePermission(Manifest.permission.ACCESS_COARSE_LOCATION));
            sb.append(service.describePermission(Manifest.permission.ACCESS_FINE_LOCATION));
            sb.append(service.describePermission(Manifest.permission.RECORD_AUDIO));
            sb.append(service.describePermission(Manifest.permission.READ_PHONE_STATE));
            sb.append(service.describePermission(Manifest.permission.READ_PHONE_NUMBERS));
            sb.append(service.describePermission(Manifest.permission.CALL_PHONE));
            sb.append(service.describePermission(Manifest.permission.ANSWER_PHONE_CALLS));
            sb.append(service.describePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            sb.append(service.describePermission(Manifest.permission.READ_EXTERNAL_STORAGE));
            sb.append(service.describePermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
            sb.append(service.describePermission(Manifest.permission.BLUETOOTH_CONNECT));
            sb.append(service.describePermission(Manifest.permission.BLUETOOTH_SCAN));

        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            sb.append("\nisIgnoringBatteryOptimizations: ").append(Boolean.valueOf(pm.isIgnoringBatteryOptimizations(packageName)));
        }

        ServiceStateManager mgr = stateManager;
        // Needs stateManager, which cleanup sets to null, so the report can only be built before
        // cleanup.
        sb.append("\n\nUser SharedPreferences:").append(mgr.dumpPreferences(mgr.defaultPrefs));
        sb.append("\n\n").append(LogcatObserver.logTag).append(" SharedPreferences:").append(mgr.dumpPreferences(mgr.prefs));

        sb.append('\n');
        return sb.toString();
    }

    /**
     * Resets the encrypted file log; it is a no-op before initialize.
     */
    public final void flushLogs() {
        if (fileLogger != null) {
            fileLogger.resetAll();
        }
    }

    /**
     * Selected default/fallback contact
     *
     * @param entry Contact user or group
     */
    public final void setDefaultCallee(List.Entry entry) {

        // A null entry or an id of 0 or below stores type 0 and id -1, which clears the default. A
        // group with id 7 stores type 1 and id 7, and any other entry stores type 0. The change is
        // written to config.enc at once, and nothing is stored while no configuration is loaded.
        Debugger.s("ESCMan", "Set defaultCallee to " + (entry != null ? entry.getFullyQualifiedName() : "null"));
        boolean isGroup = entry instanceof GroupList.Entry;
        int id = entry != null ? entry.id : -1;

        ConfigManager cfg = configManager;
        if (cfg.config != null) {
            Debugger.s("CH", "Set defaultCallee to " + (isGroup ? "group" : "user") + ", id=" + id);
            if (id <= 0) {
                cfg.config.defaultCalleeType.use = 0;
                cfg.config.defaultCalleeId.use = -1;
            } else {
                cfg.config.defaultCalleeType.use = isGroup ? 1 : 0;
                cfg.config.defaultCalleeId.use = id;
            }
            cfg.writeConfig("config.enc", cfg.jsonParser.getConfigurationParser().asJsonString(cfg.config), "config_key_json");
        }
    }

    /**
     * Ends a non-emergency active call on a group that becomes blocked while channels are shown,
     * and forwards the state to the session. It then broadcasts CHANNEL_STATUS_RX with the entry
     * id and ENABLED set to the inverse of the blocked flag. state.entry and the session are both
     * used without checks, so neither may be null.
     */
    public final void onDndStateChanged(DndState state) {
        final Configuration cfg = getConfiguration();
        // End the group's call when it gets blocked
        if (state.entry instanceof GroupList.Entry && state.state && cfg != null && cfg.featureKeys[FeatureKey.FK_SHOW_CHANNELS]) {
            final CallInfo call = callManager.findActiveCall(state.entry.id, false);
            if (call != null && !call.isEmergencyActive()) {
                Debugger.i("ESCMan", "End call on block, gid=" + state.entry.id);
                call.setMode(2);
            }
        }

        CoreManager cm = coreSession;
        cm.eventQueue.post(cm.new DndStateEvent(state));

        // Broadcast group channel state
        if (service != null) {
            Broadcaster helper = service.serviceHelper;
            int id = state.entry.id;
            boolean enabled = !state.state;
            Bundle bundle = new Bundle();
            bundle.putInt("com.milalia.eptt.android.CHANNEL_ID", id);
            bundle.putBoolean("com.milalia.eptt.android.ENABLED", enabled);
            helper.sendIntent("com.milalia.eptt.android.CHANNEL_STATUS_RX", bundle);
        }
    }

    /**
     * Shares the instance lock with cleanupCore and isCoreRunning. A code that fails validation is
     * reported as a user-not-found configuration error, and nothing else happens. Otherwise it
     * snapshots logcat, waits for voice audio and stores the upper-cased code. With provision info
     * on file it registers through doRegister; without it, it posts ProvisionActivateEvent with
     * the provisionUrl and brandedDomain preferences.
     */
    public final synchronized void startCore(String activationCode) {
        Debugger.i("ESCMan", "startCore with activationCode " + activationCode);

        if (!Helpers.isStringValidActivationCode(activationCode)) {
            moManager.reportError(ErrorCode.CONFIG_UPDATE_FAILURE_USER_NOT_FOUND, "invalid activation code");
            return;
        }

        supportLogger.storeLogcatFile("logcat-startcore.txt");

        if (audioPlayer != null) {
            audioPlayer.waitForVoiceInit();
        }

        configManager.getConfiguration();

        ServiceStateManager mgr = this.stateManager;
        Debugger.i("SSSP", "setActivationCode");
        SharedPreferences.Editor editor = mgr.prefs.edit();
        // The code is validated again after upper-casing, and only a valid upper-case form is
        // saved and cached, so a lower-case code is stored in capitals.
        if (activationCode == null) {
            editor.remove("activationCode");
        } else {
            String upperCode = activationCode.toUpperCase(Locale.getDefault());
            if (Helpers.isStringValidActivationCode(upperCode)) {
                editor.putString("activationCode", upperCode);
                activationCodeCache = upperCode;
            }
        }
        editor.apply();

        // With provision info on file, the activation step is skipped and doRegister runs.
        if (configManager.getProvisionInfo() != null) {
            doRegister();
        } else {
            createRecentsManager();
            updatePlaybackManager();
            CoreManager cm = coreSession;
            String provisionUrl = ContactNameFormatter.getPrefString(context, "provisionUrl");
            String brandedDomain = ContactNameFormatter.getPrefString(context, "brandedDomain");
            String activationCodeUpperCase = activationCode.toUpperCase(Locale.getDefault());
            PlatformInfo platformInf = platformInfo;
            ServiceStates states = stateManager.serviceStates;
            DebugLog.debug1(32, "CM: provisionActivate: ", activationCodeUpperCase);
            if (cm.platformCallback != null && platformInf != null && states != null && activationCodeUpperCase != null) {
                cm.eventQueue.post(cm.new ProvisionActivateEvent(provisionUrl, brandedDomain, activationCodeUpperCase, platformInf, states));
            }
        }


    }

    /**
     * Drops the UI-facing helpers and cached lists, then asks a running session to stop without
     * waiting. Unlike destroyCore, it keeps the call manager, audio and receivers and resets no
     * error state.
     */
    public final void stopCore() {
        Debugger.i("ESCMan", "stopCore");

        callSession = null;
        locationCallback = null;
        connectionManager = null;
        messageManager = null;
        recentsManager = null;
        contacts = null;
        groups = null;
        groupMembers = null;

        CoreManager core = coreSession;
        // Only a session whose startup event is queued is asked to stop; otherwise nothing is
        // sent.
        if (core != null && core.hasStartupEventQueued()) {
            coreSession.requestStop(/*shutdownWait*/ false);
        }

    }

    /**
     * Releases the wake lock only if it is still held. The 1000 ms acquire timeout usually ends it
     * first, and releasing a lock that is not held throws, hence the check.
     */
    public final void undoMainScreenTurnOn() {
        Debugger.i("ESCMan", "undoMainScreenTurnOn: " + (wakeLock != null ? Boolean.valueOf(wakeLock.isHeld()) : null));
        if (wakeLock != null) {
            synchronized (wakeLock) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * Pushes the current configuration into every dependent part, and does nothing without both a
     * configuration and a session. The order is: debug filters, user names, a service start task
     * on the core thread, DND, both Bluetooth buttons, duty mode, location defaults, message purge
     * and the recording player. notifyApplied comes last.
     */
    public final void applyConfiguration() {
        final Configuration cfg = configManager.getConfiguration();

        if (cfg != null && coreSession != null) {

            // Log filter from FK
            DebugLog.setFilter(cfg.featureKeyInts[FeatureKeyInt.FKI_DEBUG_FILTER]);

            logFilter.setDebugFilter(cfg.featureKeyInts[FeatureKeyInt.FKI_DEBUG_FILTER]);

            if (messageManager != null) {
                messageManager.setUsername(cfg.userId, cfg.username, cfg.firstname, cfg.lastname, cfg.customer);
            }

            // Posted rather than run, so the task runs later on the core thread.
            handler.post(new ServiceStartTask(this, 5));

            // With FK_ALLOW_DND and an audio player, DND follows the ringer mode. Otherwise any
            // stored DND and silent state is cleared.
            if (cfg.featureKeys[FeatureKey.FK_ALLOW_DND] && audioPlayer != null) {
                stateManager.setImplicitDnd(stateManager.audioManager.getRingerMode());
            } else {
                disableDnd();
            }

            // The type is only logged here; the two connect calls read it themselves.
            int headsetType = cfg.headsetSoundProfile.headsetType.use;
            Debugger.i("WHP", "setHeadsetType=" + headsetType);
            doBluetoothButtonConnect();
            doGenericBluetoothLeButtonConnect();

            ServiceStateManager mgr = stateManager;
            Configuration current = mgr.service.configManager.getConfiguration();
            // Duty mode 0 is moved to 1 when FK_FORCE_DUTY_MODE is off. Otherwise the notification is
            // refreshed directly.
            if (current != null && !current.featureKeys[FeatureKey.FK_FORCE_DUTY_MODE] && mgr.serviceStates.dutyMode == 0) {
                mgr.setDutyMode(1);
            } else {
                mgr.service.updateNotification();
            }
            // When FK_ALLOW_LOCATION_DISABLE is off, a location state of 0 becomes 1 for both the reported
            // and the user value. The change is then posted to the state manager.
            if (current != null && !current.featureKeys[FeatureKey.FK_ALLOW_LOCATION_DISABLE]) {
                ServiceStates states = mgr.serviceStates;
                if (states.location == 0) {
                    states.location = 1;
                    mgr.userLocation = 1;
                    // Posted, so updateCoreServiceStates runs on the state manager's handler after
                    // this pass instead of inside it.
                    mgr.handler.post(() -> mgr.service.updateCoreServiceStates(true));
                }
            }

            if (messageManager != null) {
                messageManager.purgeConfigured();
            }
            updatePlaybackManager();
            configManager.notifyApplied(cfg);
        }
    }

    /**
     * From API 28 it reads whether the package is suspended and returns that; below API 28 it
     * always returns false. A suspension ends all active calls with code 14 and sets silent to 1
     * unless it already is. Lifting the suspension derives the implicit DND from the ringer mode
     * again.
     */
    @TargetApi(28)
    public final boolean processSuspensionState() {

        boolean suspended = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            suspended = context.getPackageManager().isPackageSuspended();
            Debugger.w("ESCMan", "processSuspensionState: suspended=" + suspended +
                    ", extras=" + context.getPackageManager().getSuspendedPackageAppExtras());

            if (suspended) {
                if (callManager != null && callManager.hasActiveCalls()) {
                    // app got suspended while in a call
                    Debugger.w("ESCMan", "processSuspensionState: endAllCalls");
                    callManager.endAllCalls(14, false);
                }
            }

            final int silent = stateManager.serviceStates.silent;
            Debugger.w("SSSP", "setImplicitDnd: oldImplicitDnd=" + silent + ", suspended=" + suspended);

            if (!suspended) {
                stateManager.setImplicitDnd(stateManager.audioManager.getRingerMode());
            } else if (silent != (suspended ? 1 : 0)) {
                stateManager.setSilent(suspended ? 1 : 0);
            }
        }
        return suspended;
    }


    /**
     * Has two roles behind one lock. When a shutdown is pending, it stops location, audio and
     * every timer, drops the call manager and session, clears dieRequested and stops the service.
     * Otherwise it only has the network monitor check its status again. Clearing dieRequested is
     * what turns the 7 s fallback timer in destroyCore into a no-op.
     */
    public final synchronized void cleanupCore() {
        if (dieRequested) {
            // was de-registering, now must cleanup
            Debugger.w("ESCMan", "EPTT core service going away");
            if (locationService != null) {
                locationService.forceStop();
                locationService = null;
            }
            if (audioPlayer != null) {
                audioPlayer.stopAll();
                audioPlayer = null;
            }
            debugDirProvider.stopAllTimers();
            callManager = null;
            coreSession = null;
            dieRequested = false;
            if (service != null) {
                Debugger.i("ESCMan", "stop service now");
                service.stopSelf();
            }
        } else {
            networkMonitor.checkNetworkStatus();
        }
    }

    /**
     * Picks one status for the service notification. ERROR needs serviceFailed plus a server
     * error, a down lower layer or nonzero errorBits, so the initial values (true, 4, true) give
     * ERROR. Otherwise a stored DND of 1 or a silent state of 1 shows DND, unless an emergency
     * call is active. The duty mode is passed along with the status.
     */
    public final void updateNotification() {
        if (service != null) {
            // The lower layer counts as up when online, or when not in the middle of connecting;
            // without a monitor it counts as down.
            boolean lowerLayerUp = networkMonitor != null && (networkMonitor.isOnline(false) || !networkMonitor.isConnecting());
            Debugger.i("ESCMan", "Update Notification: serverError: " + serverError + ", lowerLayerUp: " + lowerLayerUp +
                    ", errorBits: 0x" + Integer.toHexString(errorBits) + ", display: " + serviceFailed);
            ESChatServiceNotification.Status status = ESChatServiceNotification.Status.NORMAL;
            if (serviceFailed && (serverError || !lowerLayerUp || errorBits > 0)) {
                Debugger.i("ESCMan", "set error status icon");
                status = ESChatServiceNotification.Status.ERROR;
            } else {
                if (stateManager.getStoredDnd() == 1 || stateManager.serviceStates.silent == 1) {
                    if (callManager == null || !callManager.isEmergencyActive()) {
                        Debugger.i("ESCMan", "set dnd status icon");
                        status = ESChatServiceNotification.Status.DND;
                    }
                }
            }
            int storedDutyMode = stateManager.serviceStates.dutyMode;
            if (service.serviceNotification != null) {
                service.serviceNotification.statusUpdate(status, storedDutyMode);
            }

        }
    }

    /**
     * Sets and clears bits in {@link #errorBits}
     *
     * @param set   bits to set
     * @param clear bits to clear
     */
    public final void updateErrorBits(int set, int clear) {
        // Clear is applied before set, so a bit named in both ends up set. Example: errorBits 0x4
        // with set 0x1 and clear 0x4 gives 0x1.
        errorBits = errorBits & ~clear | set;
        Debugger.i("ESCMan", "updateErrorBits: 0x" + Integer.toHexString(errorBits) +
                ", set 0x" + Integer.toHexString(set) + ", clear 0x" + Integer.toHexString(clear));
    }

    /**
     * Handler.post returns false when the looper is exiting, as it is after cleanup quits it; the
     * runnable is then dropped with only a warning.
     */
    public final void postEvent(Runnable runnable) {
        boolean status = handler.post(runnable);
        if (!status) {
            Debugger.w("ESCMan", "postEvent fail event=" + runnable);
        }
    }

    /**
     * Only the two tunables classes checked here get the broadcast; on any other platform nothing
     * happens. Turning on sends keycode 1 with Mode 0, and turning off sends keycode 2 without
     * Mode.
     */
    public final void setGpsSwitch(boolean activateGps) {
        if (PlatformTunablesHelper.tunables() instanceof TalkpodN50 ||
                PlatformTunablesHelper.tunables() instanceof TalkpodN50A) {
            Intent gpsOptionsIntent = new Intent("android.intent.action.gpswitch");
            Debugger.i("ESCMan", "activateGps=" + activateGps);
            if (activateGps) {
                gpsOptionsIntent.putExtra("keycode", 1);
                gpsOptionsIntent.putExtra("Mode", 0);
            } else {
                gpsOptionsIntent.putExtra("keycode", 2);
            }
            context.sendBroadcast(gpsOptionsIntent);
        }
    }

    /**
     * Permission requests go through the service and are dropped without notice while no service
     * is attached.
     */
    public final void requestPermissions(String[] permissions, int requestCode) {
        if (service != null) {
            service.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Copies the listener set under its lock and posts one ActionRunnable per listener to the
     * dispatcher's handler outside the lock. Listeners added or removed in the meantime therefore
     * don't disturb the loop, and the callbacks run later on that handler.
     */
    public final void notifyMessageListeners() {
        final ChannelManager mo = moManager;
        final ListenerSet<CoreListener> listeners = mo.listeners;
        final CoreListener[] array;
        synchronized (listeners) {
            array = listeners.toList().toArray(new CoreListener[0]);
        }

        for (final CoreListener cl : array) {
            mo.handler.post(new ActionRunnable(cl, 0));
        }
    }

    /**
     * Tears the session down: resets the error state, cancels notifications, ends calls and drops
     * helpers before stopping the session. deregisterAccount sets dieRequested. A running,
     * connected session then stops with shutdownWait, and the final cleanup is left pending behind
     * a 7 s timer, while a disconnected or idle session is cleaned up at once. The lists and the
     * dispatcher's state are reset last in every case.
     */
    public final void destroyCore(boolean deregisterAccount) {
        Debugger.i("ESCMan", "destroyCore, die=" + deregisterAccount);
        serverError = true;
        errorBits = 4;
        if (service != null) {
            Debugger.i("ESCSERV", "Cancel Notifications");
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(1);
                notificationManager.cancelAll();
            }
        }

        ESChatCallManager mgr = callManager;
        if (mgr != null) {
            // An emergency still being set up is cancelled and active calls ended before the list
            // is cleared and the selections reset (as on a fatal core error).
            mgr.cancelEmergencyCall(true);
            mgr.endAllCalls(12, true);
            synchronized (mgr.activeCalls) {
                mgr.activeCalls.clear();
            }
            mgr.selectedTxCall = null;
            mgr.selectedRxCall = null;
        }
        callSession = null;
        locationCallback = null;
        connectionManager = null;
        messageManager = null;
        recentsManager = null;

        // Set before the stop requests below, because both cleanupCore and the timer read it.
        dieRequested = deregisterAccount;

        // Disable audio
        if (audioPlayer != null) {
            // MODE_NORMAL takes the audio out of any call or communication mode.
            audioPlayer.audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        CoreManager core = coreSession;

        if (core != null && core.hasStartupEventQueued()) {
            // When connected, wait for the de-registration before the cleanup
            if (isConnected()) {
                // This is a fallback in case the de-registration never completes. After
                // DE_REGISTER_WAIT_TIME_MS (7 s) it runs cleanupCore, but only while dieRequested
                // is still set. A cleanup that has already run clears
                // dieRequested, which turns this into a no-op.
                debugDirProvider.setTimer(new TimerTypes.TimerTask2() {
                    @Override
                    public final void expired() {
                        if (dieRequested) {
                            Debugger.w("ESCMan", "De-register timer expired. Cleanup.");
                            cleanupCore();
                        }
                    }
                }, DE_REGISTER_WAIT_TIME_MS);
                coreSession.requestStop(/*shutdownWait*/ true);
            } else {
                coreSession.requestStop(false);
                // Not connected: the stop is requested without the shutdown wait and cleanup runs
                // now, so with dieRequested set the service stops here.
                cleanupCore();
            }
        } else {
            cleanupCore();
        }
        // Still set only on the connected path, where cleanup is pending; the session references
        // are dropped now instead of when cleanup runs.
        if (dieRequested) {
            callManager = null;
            coreSession = null;
        }
        contacts = null;
        groups = null;
        groupMembers = null;
        if (moManager != null) {
            Debugger.i("MO", "reset");
            moManager.pendingIds.clear();
            moManager.initialized = false;
            moManager.enabled = true;
        }

    }

    /**
     * Final teardown; afterwards the manager can't be used again, because the looper is quit and
     * stateManager and networkMonitor are null. It stops audio routing callbacks, location, audio,
     * BLE observers and timers, and unregisters the receivers of the monitor, button registry,
     * channel selector, state manager and key setup. Each unregisterReceiver sits in its own try,
     * because Context.unregisterReceiver throws IllegalArgumentException for a receiver that isn't
     * registered, and one failure must not stop the rest.
     */
    public final void cleanup() {
        Debugger.i("ESCMan", "cleanup");
        AudioRouteManager router = audioRouteManager;
        // audioRouteManager is used without a check, unlike the parts below, so it must exist.
        router.voiceAudio.audioManager.unregisterAudioDeviceCallback(router);
        router.voiceAudio.deviceChangeCallback = null;
        router.deviceListener = null;
        if (locationService != null) {
            locationService.forceStop();
            locationService = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stopAll();
            audioPlayer = null;
        }
        ESChatBleManager manager = bleManager;
        if (manager != null) {
            Debugger.i("ESCBLE", "cleanup");
            if (manager.stateSubscription != null) {
                Debugger.i("ESCBLE", "cleanup: dispose ble client state observer");
                manager.stateSubscription.dispose();
                manager.stateSubscription = null;
            }
            manager.seenAddresses.clear();
            manager.stateListener = null;
        }
        debugDirProvider.stopAllTimers();
        Debugger.i("ESCMan", "unregisterReceivers");
        NetworkStateManager monitor = networkMonitor;
        if (monitor != null) {
            Debugger.i("SNM", "unregisterReceivers");
            // unregisterPhoneStateCallback covers the API 31 and later path from initialize; the
            // receivers below cover the older phone-state path, the vendor call receiver and the
            // ringer receiver.
            monitor.unregisterPhoneStateCallback();
            try {
                NetworkChangeReceiver connectivityReceiver = monitor.callIdleAction;
                if (connectivityReceiver != null) {
                    monitor.context.unregisterReceiver(connectivityReceiver);
                }
            } catch (IllegalArgumentException e) {
                // not registered
            }
            try {
                HardwareKeyReceiver stateReceiver = monitor.callStateMonitor;
                if (stateReceiver != null) {
                    monitor.context.unregisterReceiver(stateReceiver);
                }
            } catch (IllegalArgumentException e) {
                // not registered
            }
            try {
                HardwareKeyReceiver otherStateReceiver = monitor.dataStateMonitor;
                if (otherStateReceiver != null) {
                    monitor.context.unregisterReceiver(otherStateReceiver);
                }
            } catch (IllegalArgumentException e) {
                // not registered
            }
            try {
                monitor.context.unregisterReceiver(monitor.callListenerRegistry);
            } catch (IllegalArgumentException e) {
                // not registered
            }
            try {
                monitor.context.unregisterReceiver(monitor.networkCallbackReceiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
            networkMonitor = null;
        }
        ButtonReceiverRegistry buttons = genericButtonReceivers;
        if (buttons != null) {
            Debugger.i("SBRM", "unregisterReceivers");
            ButtonController genericBluetooth = buttons.bluetoothButton;
            if (genericBluetooth != null) {
                genericBluetooth.stop();
                buttons.bluetoothButton = null;
            }
            HashSet deviceAdminReceivers = buttons.adminReceivers;
            if (deviceAdminReceivers != null) {
                // A receiver is removed from the set only after it unregisters; one that fails
                // stays in the set until the whole set is dropped below.
                Iterator iterator = deviceAdminReceivers.iterator();
                while (iterator.hasNext()) {
                    PttReceiverBase receiver = (PttReceiverBase) iterator.next();
                    if (receiver != null) {
                        try {
                            buttons.context.unregisterReceiver(receiver);
                            iterator.remove();
                        } catch (IllegalArgumentException e) {
                            Debugger.w("SBRM", "Fail unregisterDeviceAdminGenericButtonReceivers: " + receiver, e);
                        }
                    }
                }
                buttons.adminReceivers = null;
            }
            HashSet buttonReceivers = buttons.genericReceivers;
            if (buttonReceivers != null) {
                Iterator iterator = buttonReceivers.iterator();
                while (iterator.hasNext()) {
                    ButtonEventReceiver receiver = (ButtonEventReceiver) iterator.next();
                    if (receiver != null) {
                        try {
                            buttons.context.unregisterReceiver(receiver);
                            iterator.remove();
                        } catch (IllegalArgumentException e) {
                            Debugger.w("SBRM", "Fail unregisterGenericButtonReceivers: " + receiver, e);
                        }
                    }
                }
                buttons.genericReceivers = null;
            }
            try {
                LocalBroadcastManager.getInstance(buttons.context).unregisterReceiver(buttons.rockerSwitch);
                buttons.rockerSwitch = null;
            } catch (IllegalArgumentException e) {
                // not registered
            }
            genericButtonReceivers = null;
        }
        ChannelSelector selector = channelReceivers;
        if (selector != null) {
            HashSet receivers = selector.receivers;
            if (receivers != null) {
                Iterator iterator = receivers.iterator();
                while (iterator.hasNext()) {
                    // The set holds broadcast receivers and initializers (SonimChannelSelector) alike.
                    ChannelKeySource receiver = (ChannelKeySource) iterator.next();
                    try {
                        if (receiver instanceof ChannelKeyReceiver) {
                            selector.context.unregisterReceiver((ChannelKeyReceiver) receiver);
                            iterator.remove();
                            continue;
                        }
                        // Vendor channel selectors are deregistered from the vendor manager but
                        // not removed from the set, which is dropped right after the loop.
                        if (receiver instanceof SonimChannelSelector) {
                            selector.service.sonimManager.deregisterListener((SonimChannelSelector) receiver);
                        }
                    } catch (IllegalArgumentException e) {
                        Debugger.w("ESCCSM", "Fail unregisterGenericChannelReceivers: " + receiver, e);
                    }
                }
                selector.receivers = null;
            }
            channelReceivers = null;
        }
        ServiceStateManager mgr = stateManager;
        if (mgr != null) {
            try {
                // stateManager is nulled right after, so updateNotification, getUsername and the
                // other methods that need it must not run after cleanup.
                mgr.context.unregisterReceiver(mgr.receiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
            stateManager = null;
        }
        HardwareButtonSetup keys = keyReceivers;
        if (keys != null) {
            try {
                BluebirdRockerSwitchReceiver rockerSwitchReceiver = keys.rockerSwitchReceiver;
                // The instanceof checks also skip null fields, since null is never an instance of
                // any type.
                if (rockerSwitchReceiver instanceof BluebirdRockerSwitchReceiver) {
                    keys.context.unregisterReceiver(rockerSwitchReceiver);
                }
            } catch (IllegalArgumentException e) {
                // not registered
            }
            try {
                TalkpodPowerKeyReceiver powerKeyReceiver = keys.powerKeyReceiver;
                if (powerKeyReceiver instanceof TalkpodPowerKeyReceiver) {
                    keys.context.unregisterReceiver(powerKeyReceiver);
                }
            } catch (IllegalArgumentException e) {
                // not registered
            }
            keyReceivers = null;
        }
        // From here on the debug log is gone, and posts through postEvent fail once the looper
        // quits.
        Debugger.destroy();
        looper.quit();
    }

    /**
     * serviceFailed becomes true when the caller reports a failure or when the session is not
     * connected; failed false while disconnected still marks the service failed. The notification
     * is refreshed either way.
     */
    public final void serviceFailureNotify(boolean failed) {
        boolean connected = isConnected();
        Debugger.w("ESCMan", "serviceFailureNotify: " + failed + ", " + connected);
        serviceFailed = failed || !connected;
        updateNotification();
    }

    /**
     * Starts, stops or suspends the location tracker to match the configuration, the user's
     * location choice and the device. A tracker runs only when all of these hold: location is
     * supported, the configuration enables reporting or the map, a provider is available, location
     * is on (the self-switching devices skip this test), and either reporting with user location 1
     * or the map is wanted. The session receives locations only for reporting with user location
     * 1. Any other case leaves the labelled block and destroys the tracker.
     */
    @TargetApi(26)
    public final void createLocation() {
        boolean playServices = LocationController.isGooglePlayServicesInstalled(context);
        boolean available;
        boolean enabled;
        if (playServices) {
            available = LocationController.isLocationAvailable(context);
            enabled = LocationTracker.isLocationEnabled(context);
        } else {
            // Without Play services, availability only means the platform location service exists.
            available = context.getSystemService(Context.LOCATION_SERVICE) != null;
            enabled = LocationTracker.isLocationEnabled(context);
        }
        Configuration configuration = configManager.getConfiguration();
        Object featureEnabled;
        if (configuration != null) {
            boolean[] featureKeys = configuration.featureKeys;
            featureEnabled = featureKeys[FeatureKey.FK_REPORT_LOCATION] || featureKeys[FeatureKey.FK_SHOW_MAP];
        } else {
            featureEnabled = "false";
        }
        Debugger.i("ESCMan", "createLocation supported=" + locationSupported + ", fk=" + featureEnabled
                + ", avail=" + available + ", enabled=" + enabled);
        String availability = "GPS";
        check:
        {
            if (locationSupported && configuration != null) {
                boolean[] featureKeys = configuration.featureKeys;
                if ((featureKeys[FeatureKey.FK_REPORT_LOCATION] || featureKeys[FeatureKey.FK_SHOW_MAP]) && available) {
                    if (!enabled) {
                        // Talkpod devices switch GPS on themselves
                        PlatformTunables tunables = PlatformTunablesHelper.tunables();
                        if (!(tunables instanceof TalkpodN50) && !(tunables instanceof TalkpodN50A)) {
                            // Breaking out skips to the teardown below. The two self-switching
                            // tunables classes carry on, and setGpsSwitch(true) turns their GPS
                            // on.
                            break check;
                        }
                    }
                    // This reads as (FK_REPORT_LOCATION and user location 1) or FK_SHOW_MAP. The
                    // tracker runs for either feature, but only the first one, with user location
                    // on, reports to core.
                    if (configuration.featureKeys[FeatureKey.FK_REPORT_LOCATION] && stateManager.userLocation == 1 || configuration.featureKeys[FeatureKey.FK_SHOW_MAP]) {
                        if (locationService == null) {
                            Debugger.i("ESCMan", "create real location");
                            DebugLog.event("LOCATION_PERMISSION AVAILABLE=%s ENABLED=%s", !playServices ? "AOSP" : availability,
                                    !enabled ? "NO" : "YES");
                            setGpsSwitch(true);
                            if (playServices) {
                                // Play services select LocationController, otherwise the platform
                                // tracker is used; the listener is attached after start.
                                locationService = new LocationController(context, debugDirProvider, looper);
                            } else {
                                locationService = new RealLocation(context, debugDirProvider, looper);
                            }
                            locationService.start();
                            locationService.listener = new LocationServiceListener();
                        }
                    } else if (locationService != null) {
                        Debugger.i("ESCMan", "destroy real location");
                        DebugLog.event("LOCATION_PERMISSION AVAILABLE=%s ENABLED=%s", !playServices ? "AOSP" : availability,
                                !enabled ? "NO" : "YES");
                        coreSession.setLocationListener(null);
                        locationService.forceStop();
                        locationService = null;
                        setGpsSwitch(false);
                    }
                    // Example: reporting on with user location 0 and the map off destroys the
                    // tracker above and clears the listener here. With the map on, the tracker
                    // stays, suspended, and the session gets no listener.
                    if (configuration.featureKeys[FeatureKey.FK_REPORT_LOCATION] && stateManager.userLocation == 1) {
                        Debugger.i("ESCMan", "register location with core");
                        coreSession.setLocationListener(locationService);
                    } else {
                        Debugger.i("ESCMan", "deregister location with core");
                        coreSession.setLocationListener(null);
                    }
                    // With only FK_SHOW_MAP active, the tracker keeps running suspended and
                    // does not update core.
                    if ((!configuration.featureKeys[FeatureKey.FK_REPORT_LOCATION] || stateManager.userLocation == 0) && configuration.featureKeys[FeatureKey.FK_SHOW_MAP]) {
                        Debugger.i("ESCMan", "stop updating core location");
                        locationService.setSuspended(true);
                    }
                    // A UI listener, when set, is attached to the tracker again on every pass and
                    // told it is attached.
                    CoreBinder.CoreBinderListener listener = locationCallback;
                    if (listener != null && locationService != null) {
                        locationService.uiLocationCallback = listener;
                        listener.onAttached();
                    }
                    return;
                }
            }
        }
        // Reached when the block breaks or its conditions fail. Any running tracker is stopped,
        // its core listener cleared and GPS switched off, with availability logged as GPS, AOSP or
        // NO.
        if (locationService != null) {
            Debugger.i("ESCMan", "destroy real location");
            Object[] args = new Object[2];
            if (available) {
                if (!playServices) {
                    availability = "AOSP";
                }
            } else {
                availability = "NO";
            }
            args[0] = availability;
            args[1] = !enabled ? "NO" : "YES";
            DebugLog.event("LOCATION_PERMISSION AVAILABLE=%s ENABLED=%s", args);
            CoreManager cm = coreSession;
            if (cm != null) {
                cm.setLocationListener(null);
            }
            locationService.forceStop();
            locationService = null;
            setGpsSwitch(false);
        } else if (locationSupported && configuration != null) {
            boolean[] featureKeys = configuration.featureKeys;
            if (featureKeys[FeatureKey.FK_REPORT_LOCATION] || featureKeys[FeatureKey.FK_SHOW_MAP]) {
                boolean playServicesReady = false;
                if (LocationController.isGooglePlayServicesInstalled(context) && LocationController.isLocationAvailable(context)) {
                    playServicesReady = true;
                }
                if (!playServicesReady) {
                    Debugger.e("ESCMan", "GooglePlayServices returned " + playServicesReady);
                }
            }
        }
    }

    /**
     * Hands a PTT key change to the state machine only while the phone call state is 0. The last
     * argument is true on a headless device with no selectable channels and an audio player.
     */
    public final void updatePttState(boolean pressed) {
        if (PlatformTunablesHelper.tunables() instanceof SonimXP5S) {
            SonimXP5S.isVerizon();
        }
        if (networkMonitor.getPhoneCallState() == 0) {
            pttStateMachine.onPttKeyPressed(pressed, true, getSessionState(),
                    PlatformTunablesHelper.tunables().isHeadless && channelReceivers.getChannelCount() <= 0 && audioPlayer != null);
        }
    }

    /**
     * Needs a session that already has its message manager. The local store is built once, when
     * messages are allowed and the configuration names a user. With encrypted databases on, a
     * MESSAGES_KEY is created the same way as the recents key, and a missing key blocks creation.
     * purgeConfigured runs on any existing store on every call, and the outcome is always logged.
     */
    public final void createMessageManager() {
        Configuration configuration = configManager.getConfiguration();
        CoreManager cm = coreSession;
        if (cm != null && cm.messageManager != null) {
            if (messagesAllowed && messageManager == null && configuration != null && configuration.username != null) {
                if (PlatformTunablesHelper.tunables().useEncryptedDb) {
                    boolean createdDbKey;
                    if (KeyStoreHelper.retrieveKey("MESSAGES_KEY") == null) {
                        Debugger.i("KSH", "generatePassword");
                        KeyStoreHelper.storeKey(UUID.randomUUID().toString(), "MESSAGES_KEY");
                        createdDbKey = true;
                    } else {
                        createdDbKey = false;
                    }
                    String messagesKey = KeyStoreHelper.retrieveKey("MESSAGES_KEY");
                    if (messagesKey != null) {
                        (messageManager = new MessageManager(this, debugDirProvider, getUsername(), messagesKey, createdDbKey))
                                .setUsername(configuration.userId, configuration.username, configuration.firstname,
                                        configuration.lastname, configuration.customer);
                    } else {
                        Debugger.e("ESCMan", "error getting messages db password");
                    }
                } else {
                    (messageManager = new MessageManager(this, debugDirProvider, getUsername()))
                            .setUsername(configuration.userId, configuration.username, configuration.firstname,
                                    configuration.lastname, configuration.customer);
                }
            }
            if (messageManager != null) {
                messageManager.purgeConfigured();
            }
        }
        CoreManager session = coreSession;
        Debugger.i("ESCMan", "createMessageManager: cmm=" + messageManager + " mm="
                + (session != null ? session.messageManager : null) + ", allowed=" + messagesAllowed);
    }

    /**
     * The notification is refreshed only when the flag changes, but the network monitor checks its
     * status on every call.
     */
    public final void setServerError(boolean error) {
        if (serverError != error) {
            serverError = error;
            Debugger.i("ESCMan", "setServerError: " + error);
            updateNotification();
        }
        if (networkMonitor != null) {
            networkMonitor.checkNetworkStatus();
        }
    }

    /**
     * Returns the long version code from API 28 on and the int code before that, or -1 when the
     * package is not found.
     */
    public final long getBuildNumber() {
        int versionCode;
        try {
            ComponentName comp = new ComponentName(context, ESChatService.class);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return pinfo.getLongVersionCode();
            }
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Debugger.w("ESCMan", "Fail getBuildNumber: " + e.toString());
            return -1L;
        }
        return versionCode;
    }

    /**
     * Resolves the stored default. Type 1 looks up the group list by gid, and any other type looks
     * up the contact list by id. An id of 0 or below, no configuration, or a list not yet loaded
     * gives null.
     */
    public final List.Entry getDefaultCallee() {
        Configuration configuration = configManager.getConfiguration();
        if (configuration != null) {
            int calleeId = configuration.defaultCalleeId.use;
            if (calleeId > 0) {
                if (configuration.defaultCalleeType.use == 1) {
                    GroupList groupList = groups;
                    if (groupList != null) {
                        return groupList.getEntryByGid(calleeId);
                    }
                } else {
                    List contactList = contacts;
                    if (contactList != null) {
                        return contactList.getEntryById(calleeId);
                    }
                }
            }
        }
        return null;
    }

    // Account names on the device that look like e-mail addresses
    public final Vector<String> getEmailAddresses() {
        // Restricted account access gives an empty vector. Otherwise only account names matching
        // the platform e-mail pattern are kept, in account order.
        Vector<String> addresses = new Vector<>(0);
        if (!CommonUtils.isAccountAccessRestricted()) {
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (pattern.matcher(account.name).matches()) {
                    addresses.add(account.name);
                    Debugger.s("ESCMan", "getEmailAddresses: " + account.name);
                }
            }
        }
        return addresses;
    }

    /**
     * Running means a session exists with its startup event queued, the same test stopCore and
     * destroyCore use before requesting a stop.
     */
    public final synchronized boolean isCoreRunning() {
        CoreManager cm = coreSession;
        return cm != null && cm.hasStartupEventQueued();
    }

    /** With the flip closed the earpiece is not used, so the output device is chosen again. */
    public final void onFlipClosed() {
        if (audioPlayer != null) {
            audioPlayer.flipOpen = false;
            audioPlayer.configureOutputDevice(true);
        }
    }

    /**
     * Mirrors onFlipClosed: marks the flip open and chooses the output device again.
     */
    public final void onFlipOpened() {
        if (audioPlayer != null) {
            audioPlayer.flipOpen = true;
            audioPlayer.configureOutputDevice(true);
        }
    }

    /**
     * Deletes the stored configuration through the config manager.
     */
    public final void resetConfiguration() {
        configManager.deleteConfig();
    }

    /**
     * Only forwards status to deleteProvisionConfig.
     */
    public final void setUserFlag(boolean status) {
        configManager.deleteProvisionConfig(status);
    }

    /**
     * Returns the activation code stored by the state manager, which startCore saves upper-cased,
     * not a separate user name.
     */
    public final String getUsername() {
        return stateManager.getActivationCode();
    }

    public final Configuration getConfiguration() {
        return configManager.getConfiguration();
    }

    /**
     * Throws NullPointerException when no session exists and has no other effect.
     */
    public final void requireSession() {
        Objects.requireNonNull(coreSession);
    }

    /**
     * The user asked to reconnect: as when a network comes up, the session drops its sockets and
     * registration connects again. Nothing happens without a running session.
     */
    public final void reconnect() {
        Debugger.i("ESCMan", "reconnect");
        if (coreSession != null && networkMonitor != null && networkMonitor.networkClient != null) {
            networkMonitor.networkClient.reportDisconnect();
            networkMonitor.networkClient.reportStart();
        }
    }

    /**
     * Null once cleanup has cleared the network monitor.
     */
    public final String getNetworkId() {
        return networkMonitor != null ? networkMonitor.getNetworkId() : null;
    }

    /**
     * Receives config manager events and turns them into service-state, error-bit and notification
     * changes on this manager.
     */
    public final class ConfigListener implements ConfigManager.ConfigListener {
        public final CoreServiceManager coreServiceManager = CoreServiceManager.this;

        @Override
        public final void onConfigurationCleared() {
            if (messageManager != null) {
                messageManager.setUsername(0, null, null, null, null);
            }
            if (playbackManager != null) {
                playbackManager.quitRecording();
                playbackManager = null;
                coreSession.setCallCounter(null);
            }
            updateErrorBits(4, 0);
            serviceFailed = true;
            updateNotification();
        }

        @Override
        public final void onConfigurationChanged(Configuration config) {

            // User tunables come from the configuration's JSON when it is present and parses.
            // Otherwise they come from the micSource preference, which defaults to 0.
            if (audioRouteManager != null && config != null) {
                UserTunables tunables = null;
                String userTunablesJson = config.platformUserTunables;
                if (userTunablesJson != null) {
                    // use json tunables
                    tunables = UserTunables.fromJson(userTunablesJson);
                }

                if (tunables == null) {
                    // use default settings
                    SharedPreferences prefs = stateManager.prefs;
                    tunables = new UserTunables();
                    tunables.micSource = prefs.getInt("micSource", 0);
                    Debugger.i("ESCMan", "Create user tunables from settings, micSource=" + tunables.micSource);
                }
                audioRouteManager.applyConfiguration(config, tunables);
            }
            if (channelReceivers != null && config != null) {
                channelReceivers.selectInitialChannel();
            }
            // Service states are rebuilt before updateCoreServiceStates and applyConfiguration, so
            // the duty and location defaults apply to fresh states. Error bit 4 is cleared only
            // after all of that.
            stateManager.initServiceStates();

            updateCoreServiceStates(true);
            applyConfiguration();

            updateErrorBits(0, 4);
            updateNotification();
        }

        @Override
        public final void onSendDebugLog() {
            // The send runs on a new thread named EmailSupport, off the caller's thread; the
            // subject ends with a line naming FK_SEND_DEBUG_LOG.
            EmailSupport support = CoreServiceManager.this.supportLogger;
            final String message = support.buildDebugSubject() +
                    "Auto-generated by FK_SEND_DEBUG_LOG\n";

            (new Thread(new DeferredServiceCall(support, message, null), "EmailSupport")).start();
        }
    }

    /**
     * Turns press and release from the PTT state machine into dispatcher tasks, a notification
     * update and PTT_PRESS or PTT_RELEASE broadcasts.
     */
    public final class PttListener implements PttButtonStateMachine.PttListener {

        @Override
        @TargetApi(28)
        public final void onPttPressed(boolean voice) {
            // A press during a phone call or while the package is suspended is dropped entirely,
            // with no broadcast.
            boolean suspended = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                suspended = context.getPackageManager().isPackageSuspended();
            }
            if (networkMonitor.getPhoneCallState() != 0 || suspended) {
                Debugger.w("ESCMan", "PTT pressed: Ignored suspended=" + suspended + ", or in CS call");
                return;
            }
            Debugger.i("ESCMan", "PTT pressed");

            ChannelManager dispatcher = moManager;
            boolean inCall = dispatcher.service.callManager.hasActiveCalls();
            Configuration configuration = dispatcher.service.getConfiguration();
            Debugger.i("MO", "PushToReady?" + (configuration != null && configuration.enablePushToReady.use ? "Yes" : "No"));
            // Push-to-ready applies only outside a call with a nonzero satellite link state. It
            // first restarts the idle ping if its deadline has passed; for states 1 and 2 it then
            // primes the link, plays the not-ready tone and drops the press. The notification and
            // PTT_PRESS broadcast still follow.
            press:
            {
                if (!inCall && configuration != null && configuration.enablePushToReady.use) {
                    int satelliteState = ThalesLinkStatus.getState();
                    Debugger.i("MO", "SatelliteState=" + satelliteState);
                    if (satelliteState != 0) {
                        NetworkStateManager monitor = dispatcher.service.networkMonitor;
                        if (System.currentTimeMillis() >= monitor.idlePingDeadline) {
                            NetworkStateManager pingMonitor = dispatcher.service.networkMonitor;
                            Configuration pingConfig = pingMonitor.coreSession.getConfiguration();
                            long timeout;
                            if (pingConfig != null) {
                                timeout = pingConfig.idlePingTimeout.use;
                            } else {
                                timeout = 0L;
                            }
                            // A timeout of 0 or less, or no configuration, stops idle pinging.
                            // Otherwise the deadline is set in ms (30 s gives now + 30000), and
                            // the keep-alive timer's expired is called directly.
                            if (timeout <= 0L) {
                                pingMonitor.idlePingDeadline = 0L;
                                pingMonitor.timerScheduler.cancelTimer(pingMonitor.keepAliveTimer);
                            } else {
                                DebugLog.debug2(8, "SNM: startIdlePing for ", timeout, " seconds.");
                                pingMonitor.idlePingDeadline = timeout * 1000L + System.currentTimeMillis();
                                pingMonitor.keepAliveTimer.expired();
                            }
                        }
                        if (satelliteState == 1 || satelliteState == 2) {
                            Debugger.i("MO", "Need to prime satellite channel. Drop PTT press for now.");
                            NetworkStateManager primeMonitor = dispatcher.service.networkMonitor;
                            Configuration primeConfig = primeMonitor.coreSession.getConfiguration();
                            if (primeConfig != null) {
                                // Priming needs the primary socket's server address; without one
                                // nothing is primed, but the press is still dropped.
                                Chunks.Chunk address = primeMonitor.coreSession.coreSession.registrationProcessor.primarySocket.getSocketAddress();
                                if (address != null) {
                                    if (primeMonitor.satellitePrimer == null) {
                                        primeMonitor.satellitePrimer = new SatellitePrimer(primeMonitor.context, primeMonitor.coreSession.handler);
                                    }
                                    Debugger.i("SNM", "Do satellite priming for " + primeConfig.satellitePrimingTimeout.use + " seconds");
                                    SatellitePrimer primer = primeMonitor.satellitePrimer;
                                    int serverPort = primeConfig.serverPort;
                                    int primingTimeout = primeConfig.satellitePrimingTimeout.use;
                                    PrimingCallback callback = new PrimingCallback(primeMonitor);
                                    // Only one priming thread runs, so a press during priming only
                                    // logs. The deadline is the priming timeout in seconds times
                                    // 1000 from now (20 gives now + 20000 ms). A link that reads 0
                                    // by now ends priming at once with onPrimingDone(false).
                                    if (primer.primingThread == null) {
                                        Debugger.i("SP", "prime satellite for up to " + primingTimeout + " seconds");
                                        primer.callback = callback;
                                        primer.serverAddress = address;
                                        primer.serverPort = serverPort;
                                        primer.active = true;
                                        long now = System.currentTimeMillis();
                                        primer.startTime = now;
                                        primer.deadline = primingTimeout * 1000L + now;
                                        primer.lastAttemptTime = now;
                                        if (ThalesLinkStatus.getState() == 0) {
                                            callback.onPrimingDone(false);
                                        } else {
                                            (primer.primingThread = primer.new PrimingThread()).start();
                                        }
                                    } else {
                                        Debugger.w("SP", "thread already running");
                                    }
                                }
                            }
                            VoiceAudioController audio = dispatcher.service.audioPlayer;
                            Configuration.SoundProfile profile = audio.getSoundProfile();
                            // tone12 is not-ready.pcm, played like the ready tone.
                            if (audio.playerNap != null && audio.tone12 != null && profile.playReadyTone.use) {
                                Debugger.i("Audio", "playing notReadyTone");
                                audio.startPlayerIfNeeded(audio.playerNap);
                                audio.playerNap.playTone(audio.tone12, profile.toneGain.use, false);
                            }
                            // Skips PttPressTask, so this press never reaches the dispatcher.
                            break press;
                        }
                    }
                }
                // The normal path: the press runs as a PttPressTask on the dispatcher's handler.
                dispatcher.handler.post(new PttPressTask(dispatcher, voice, false));
            }
            ESChatService svc = service;
            if (svc != null) {
                if (svc.serviceNotification != null) {
                    svc.serviceNotification.pttKeyPressed();
                }
                service.serviceHelper.sendIntent("com.milalia.eptt.android.PTT_PRESS", null);
            }

        }

        @Override
        @TargetApi(28)
        public final void onPttReleased() {
            // Unlike a press, a release during a phone call is still sent; only suspension drops
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context.getPackageManager().isPackageSuspended()) {
                Debugger.w("ESCMan", "PTT released: Ignored suspended");
                return;
            }
            Debugger.i("ESCMan", "PTT released");

            ChannelManager dispatcher = moManager;
            dispatcher.handler.post(new PttReleaseTask(dispatcher, 2));
            ESChatService svc = service;
            if (svc != null) {
                service.serviceHelper.sendIntent("com.milalia.eptt.android.PTT_RELEASE", null);
            }
        }
    }

    /**
     * Tracker state changes post a ServiceStartTask with argument 0 to the core handler; the flag
     * itself is only logged.
     */
    public final class LocationServiceListener implements LocationTracker.LocationTrackerListener {

        public final void onLocationServiceChanged(boolean flag) {
            Debugger.i("ESCMan", "service listener state change: " + flag);
            handler.post(new ServiceStartTask(CoreServiceManager.this, 0));
        }
    }
}
