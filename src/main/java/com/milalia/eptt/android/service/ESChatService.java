/*
 * Android service that hosts the CoreServiceManager and the static helpers that start it.
 * checkKeyStoreAndStartService waits for a signing key, then startServiceIntent launches the
 * service (as a foreground service from API 26). onCreate loads an optional resources provider and
 * notification implementation by reflection, builds the manager, posts its initialize onto the
 * manager handler and posts an event that sets serviceReady. onStartCommand hands each intent to
 * the manager's event queue, and onBind returns the shared ServiceBinder. isReady is true only
 * once both serviceReady and the manager's own ready flag are set.
 */
package com.milalia.eptt.android.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import app.audio3.AppInfoProvider;
import app.audio3.Broadcaster;
import app.audio3.FeatureStatus;
import app.audio3.KeyStoreInitTask;
import app.audio3.KeysCreatedStarter;
import app.audio3.ServiceBinder;
import app.call2.DispatchTask;
import app.core.DebugLog;
import app.dynamite.ContactNameFormatter;
import app.core3.LogcatObserver;
import permission.PermissionUtils;
import app.security.KeyStoreHelper;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.jcommon.Debugger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Core app service. Creates and loads the manager and runs in the foreground,
 * so it has to post a notification.
 */
public class ESChatService extends Service {
    /**
     * Guard shared by all callers of checkKeyStoreAndStartService; once set, later calls return
     * early, and this class only ever sets it to true.
     */
    public static boolean keyStoreChecking;

    /**
     * Wall-clock milliseconds of the last mainScreenTurnOn from updateServiceNotification. It
     * starts at 0, so the first qualifying update always passes the 12 minute check.
     */
    public long lastForegroundTime;
    /**
     * Created in onCreate and set to null in onDestroy; onStartCommand rebuilds it by calling
     * onCreate when it is null.
     */
    public CoreServiceManager coreManager;
    public Broadcaster serviceHelper;
    /**
     * Null when the "serviceNotification" metadata is absent or its class fails to load, so
     * callers must check it before use.
     */
    public ESChatServiceNotification serviceNotification;
    /**
     * Null when the "resources" metadata is absent or fails to load; it is handed to the manager
     * as appNameProvider either way.
     */
    public AppInfoProvider resources;
    /**
     * Set only by the event posted at the end of onCreate, so it stays false until the manager
     * runs that event.
     */
    public boolean serviceReady;
    public ServiceBinder binder = new ServiceBinder(this);

    public static void checkKeyStoreAndStartService(final Context ctx, final boolean onBoot) {
        Log.i(LogcatObserver.logTag, "checkKeyStoreAndStartService, onBoot=" + onBoot);
        if (keyStoreChecking) {
            Log.w(LogcatObserver.logTag, "already checking key store");
            return;
        }
        keyStoreChecking = true;

        // Without a signing key the service start is deferred: KeyStoreInitTask creates the key
        // and KeysCreatedStarter, carrying ctx and onBoot, is its callback.
        if (!KeyStoreHelper.isSigningKeyReady()) {
            Log.w(LogcatObserver.logTag, "No key store yet. Create it");
            final KeysCreatedStarter cb = new KeysCreatedStarter(ctx, onBoot);
            new KeyStoreInitTask(ctx, cb).execute("");
        }
        else {
            startServiceIntent(ctx, onBoot);
        }
    }

    public static void startServiceIntent(final Context ctx, boolean boot) {
        Log.w(LogcatObserver.logTag, "Start ESChatService");

        final Intent serviceIntent = new Intent(ctx, ESChatService.class);
        // On boot the intent also sets FLAG_INCLUDE_STOPPED_PACKAGES so it can reach this app
        // while it is in the stopped state.
        if (boot) {
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        // From API 26 a background start must use startForegroundService, and the platform then
        // expects the service to call startForeground soon; updateServiceNotification is where
        // this class does that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // bring up the configured UI before starting the foreground service
                Class uiClass = ContactNameFormatter.getMetaDataClass(ctx, "uiMicPermissionClass");
                Debugger.i("ESCSERV", "foregroundUi uiClass=" + uiClass);
                if (uiClass != null) {
                    Intent intent = new Intent(ctx, uiClass).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND).setAction(Intent.ACTION_VIEW);
                    ctx.startActivity(intent);
                }
            }

            ctx.startForegroundService(serviceIntent);
        } else {
            ctx.startService(serviceIntent);
        }
    }

    /**
     * Launches the activity class returned by ContactNameFormatter.getMainUiClass in a new task;
     * any exception, such as an undeclared or unknown class or a failed launch, is only logged.
     */
    public static void startMainApp(Context ctx) {
        Log.i(LogcatObserver.logTag, "ESCSERV Start app");
        try {
            Class<?> uiClass = ContactNameFormatter.getMainUiClass(ctx);
            Log.i(LogcatObserver.logTag, "ESCSERV getMetaDataString: uiMainClass: " + uiClass.getCanonicalName());
            Intent intent = new Intent(ctx, uiClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
            ctx.startActivity(intent);
        } catch (Exception e) {
            Log.e(LogcatObserver.logTag, "ESCSERV uiCallClass not specified or class not found or could not launch activity: " + e);
        }
    }

    /**
     * Matches running services by the exact class name of ESChatService; a null ActivityManager
     * counts as not running.
     */
    public static boolean isServiceRunning(Context ctx) {
        CoreServiceManager.applyDebugTag(ctx);
        ActivityManager manager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);

        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (ESChatService.class.getName().equals(service.service.getClassName())) {
                    Log.i(LogcatObserver.logTag, "ESCSERV It's running");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Example: not running, config.enc present but no signing key yields false unless the platform
     * tunable hasNoWayToStartApp is set; a running service always yields false.
     */
    public static boolean canStartService(Context ctx) {
        // can only start the service if a config file is installed AND a keystore exists,
        // or if the platform has no other way to start the app
        if (isServiceRunning(ctx)) {
            return false;
        }

        InputStream inputStream;
        boolean configInstalled = false;
        try {
            // openFileInput throws when config.enc does not exist, so the catch leaves
            // configInstalled false in that case.
            inputStream = ctx.openFileInput("config.enc");
            if (inputStream != null) {
                inputStream.close();
                configInstalled = true;
            }
        } catch (Exception e) {
            Log.e(LogcatObserver.logTag, "error opening config file: " + e.getMessage());
        }

        return (configInstalled && KeyStoreHelper.isSigningKeyReady()) || PlatformTunablesHelper.tunables().hasNoWayToStartApp;
    }

    public final Configuration getConfiguration() {
        return coreManager.getConfiguration();
    }

    /**
     * Returns one line of a permission report, such as a newline, the permission name and whether
     * it is granted.
     */
    public final String describePermission(String permission) {
        return "\n " + permission + ": " + PermissionUtils.hasPermission(this, permission);
    }

    /**
     * No-op when no notification implementation was loaded; the arguments are passed positionally
     * to updatePttCall.
     */
    public final void updateCall(int type, int callId, String id, boolean requestFocus, boolean raiseIntent) {
        if (serviceNotification != null) {
            serviceNotification.updatePttCall(type, callId, id, requestFocus, raiseIntent);
        }
    }

    /**
     * Drops permissions that are already granted. Storage is dropped unless messaging is enabled.
     * Fine location is dropped unless the map service is available and FK_REPORT_LOCATION or
     * FK_SHOW_MAP is set. No activity starts when nothing is left or no UI class is declared.
     */
    public final void requestPermissions(String[] requestedPermissions, int requestCode) {
        // When no "uiPermissionsClass" is declared and the microphone case below does not replace
        // it, nothing is started.
        Class uiClass = ContactNameFormatter.getMetaDataClass(this, "uiPermissionsClass");

        final boolean messagingEnabled = coreManager.featureStatus.isFeatureMessagingEnabled();
        final FeatureStatus featureStatus = coreManager.featureStatus;
        // A null configuration is treated as location and map both disabled, so fine location is
        // dropped.
        final Configuration configuration = featureStatus.service.getConfiguration();
        final boolean locationEnabledAndMapServiceAvailable;
        if (configuration != null) {
            Debugger.i("ESCFeat", "getFeatureLocationOrMap: " + configuration.featureKeys[FeatureKey.FK_REPORT_LOCATION] + ", " + configuration.featureKeys[FeatureKey.FK_SHOW_MAP]);
            locationEnabledAndMapServiceAvailable = featureStatus.service.locationSupported
                    && (configuration.featureKeys[FeatureKey.FK_REPORT_LOCATION] || configuration.featureKeys[FeatureKey.FK_SHOW_MAP]);
        } else {
            locationEnabledAndMapServiceAvailable = false;
        }

        final List<String> permissions = new ArrayList<>(0);
        // Clears the binder calling identity so the permission checks below are made as this
        // process rather than as a bound caller; it is restored right after the loop.
        final long token = Binder.clearCallingIdentity();
        // skip storage and fine location permissions when their features are not in use
        if (requestedPermissions != null) {
            for (String permission : requestedPermissions) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && !messagingEnabled) {
                    continue;
                }
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) && !locationEnabledAndMapServiceAvailable) {
                    continue;
                }
                if (!PermissionUtils.hasPermission(this, permission)) {
                    permissions.add(permission);
                }
            }
        }
        Binder.restoreCallingIdentity(token);

        final String[] permissionsToRequest = permissions.toArray(new String[0]);
        Debugger.i("ESCSERV", "requestPermission: " + permissionsToRequest.length + ", messaging=" + messagingEnabled + ", locOrMap=" + locationEnabledAndMapServiceAvailable + ", uiClass=" + uiClass);
        // An empty list, because everything was dropped or already granted, skips both the audio
        // handling and the activity start.
        if (permissionsToRequest.length > 0) {
            for (String permission : permissionsToRequest) {
                // A missing RECORD_AUDIO disables recording on the audio route manager; the loop
                // stops at the first match because only this permission is handled here.
                if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    coreManager.audioRouteManager.setRecordingAllowed(false);
                    // With RECORD_AUDIO as the only missing permission, the declared microphone
                    // screen (if any) replaces uiClass and the request code becomes 13; otherwise
                    // the caller's class and code are kept.
                    if (permissionsToRequest.length == 1) {
                        // a single missing microphone permission may use its own screen
                        Class micPermClass = ContactNameFormatter.getMetaDataClass(this, "uiMicPermissionClass");
                        Debugger.i("ESCSERV", "requestPermission: micPermClass=" + micPermClass);
                        if (micPermClass != null) {
                            uiClass = micPermClass;
                        }
                        requestCode = 13;
                    }
                    break;
                }
            }

            if (uiClass != null) {
                Debugger.i("ESCSERV", "requestPermission: requestPerm " + uiClass);
                // The activity receives the remaining permissions and the request code as extras,
                // flagged by REQUEST_PERMISSION.
                startActivity(new Intent(this, uiClass).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND).setAction(Intent.ACTION_VIEW).putExtra("com.milalia.eptt.android.REQUEST_PERMISSION", true).putExtra("com.milalia.eptt.android.EXTRA_PERMISSIONS", permissionsToRequest).putExtra("com.milalia.eptt.android.EXTRA_PERMISSIONS_REQUEST_CODE", requestCode));
            }
        }
    }

    /**
     * Both flags must be set: serviceReady comes from the event posted in onCreate, and
     * coreManager.ready is maintained by the manager.
     */
    public final boolean isReady() {
        final boolean checkManager = true;
        Debugger.w("ESCMan", "checkReady ready=" + coreManager.ready);
        final boolean ready = coreManager.ready;
        Debugger.i("ESCSERV", "checkReady checkManager=" + checkManager + " ready=" + serviceReady + " managerReady=" + ready);
        return serviceReady && ready;
    }

    /**
     * Only opens the main UI with the FATAL flag and message extras; if no main UI class is
     * declared, nothing happens.
     */
    public final void exitWithFatalError(final String msg) {
        final Class<?> uiClass = ContactNameFormatter.getMainUiClass(this);
        Debugger.e("ESCSERV", "killMe: ui=" + uiClass);
        if (uiClass != null) {
            final Intent intent = new Intent(this, uiClass);
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND).setAction(Intent.ACTION_VIEW).putExtra("com.milalia.eptt.android.FATAL", true).putExtra("com.milalia.eptt.android.FATAL_MESSAGE", msg));
        }
    }

    public final void updateServiceNotification(Notification notification) {
        Debugger.i("ESCSERV", "updateServiceNotification");
        Configuration cfg = coreManager.getConfiguration();
        // Notification id 1 is used on every call, so each call replaces the same foreground
        // notification.
        startForeground(1, notification);
        if ((cfg != null) && cfg.featureKeys[FeatureKey.FK_REPORT_LOCATION]) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final long timeNow = System.currentTimeMillis();
                // throttle screen wake-ups to one every 12 minutes
                final long deltaMS = timeNow - lastForegroundTime;
                if (deltaMS > DateUtils.MINUTE_IN_MILLIS *12) {
                    lastForegroundTime = timeNow;
                    coreManager.mainScreenTurnOn();
                }
            }
        }
    }

    /**
     * The two reflective loads are independent: a failure in one is logged and leaves its field
     * null, and the manager is created regardless.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        Log.w(LogcatObserver.logTag, "ESCSERV onCreate");

        Debugger.i("ESCSERV", "attempt to load manager resources");
        try {
            String serviceResourcesClassName = ContactNameFormatter.getMetaDataString(this, "resources");
            if (serviceResourcesClassName != null) {
                // The named class needs a public no-argument constructor and must implement
                // AppInfoProvider; otherwise the exception, including a ClassCastException, is
                // caught below.
                Class<?> cls = Class.forName(serviceResourcesClassName);
                Object obj = cls.getConstructor().newInstance();
                resources = (AppInfoProvider) obj;
                resources.setContext(this);
            }
        } catch (Exception e) {
            Debugger.e("ESCSERV", "Failed to load service resources: ", e);
        }

        Debugger.i("ESCSERV", "attempt to load service notifier");
        try {
            String notificationImplClassName = ContactNameFormatter.getMetaDataString(this, "serviceNotification");
            if (notificationImplClassName != null) {
                Class<?> cls = Class.forName(notificationImplClassName);
                Object obj = cls.getConstructor().newInstance();

                serviceNotification = (ESChatServiceNotification) obj;
                // coreManager is still null at this point, so implementations cannot reach the
                // manager from inside setCoreService.
                serviceNotification.setCoreService(this);
            }
        } catch (Exception e) {
            Debugger.e("ESCSERV", "Failed to load service notifier ", e);
        }

        // The resources provider is loaded first so it can be passed to the manager as
        // appNameProvider.
        final CoreServiceManager manager = new CoreServiceManager();
        manager.context = this;
        manager.appNameProvider = resources;
        coreManager = manager;
        manager.service = this;

        serviceHelper = new Broadcaster(this, manager);

        // initialize the manager on its handler
        Debugger.i("ESCMan", "init");
        // initialize runs later on the manager handler, not inside onCreate.
        manager.handler.post(() -> manager.initialize());

        // Until the manager runs this event, isReady returns false.
        coreManager.postEvent(() -> {
            serviceReady = true;
        });
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Before a Debugger instance exists, logging falls back to android.util.Log after applying
        // the debug tag.
        if (Debugger.getInstance() == null) {
            CoreServiceManager.applyDebugTag(this);
            Log.w(LogcatObserver.logTag, "onStartCommand: " + "Intent: " +
                    (intent != null ? intent.getPackage() + "/" + intent.getAction() : "null"));
        }
        else {
            Debugger.i("ESCSERV", "onStartCommand: " + "Intent: " +
                    (intent != null ? intent.getPackage() + "/" + intent.getAction() : "null"));
        }

        // A null manager, for example after onDestroy, is rebuilt by running onCreate again so the
        // dispatch below has a manager to post to.
        if (coreManager == null) {
            if (Debugger.getInstance() == null) {
                Log.e(LogcatObserver.logTag, "onStartCommand: " + "coreManager null");
            }
            else {
                Debugger.e("ESCSERV", "onStartCommand: " + "coreManager null");
            }

            // re-create the manager
            onCreate();
        }

        // handle the intent through the manager's event queue
        coreManager.postEvent(new DispatchTask(this, intent, 4));

        // If this service's process is killed while it is started then if START_REDELIVER_INTENT
        // then recreated and the last Intent is redelivered
        return START_REDELIVER_INTENT;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Debugger.i("ESCSERV", "onBind: " + intent);
        return binder;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        Debugger.i("ESCSERV", "onUnbind: " + intent);
        return super.onUnbind(intent);
    }

    /**
     * The manager is cleaned up and dropped before the platform teardown; a second call finds it
     * null and skips cleanup.
     */
    @Override
    public final void onDestroy() {
        Debugger.i("ESCSERV", "onDestroy");
        DebugLog.event("APP_EXIT");
        if (coreManager != null) {
            coreManager.cleanup();
            coreManager = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        Debugger.i("ESCSERV", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);    // get new keyboard config
        final CoreServiceManager manager = coreManager;
        final int hardKeyboardHidden = newConfig.hardKeyboardHidden;
        // Only a change in hardKeyboardHidden acts: YES schedules onFlipClosed, NO schedules
        // onFlipOpened, each 250 ms later on the manager handler; any other value is stored
        // without a callback.
        if (manager.keyboardHidden != hardKeyboardHidden) {
            manager.keyboardHidden = hardKeyboardHidden;
            if (hardKeyboardHidden == android.content.res.Configuration.HARDKEYBOARDHIDDEN_YES) {
                Debugger.i("ESCMan", "Flip is closed");
                manager.handler.postDelayed(() -> manager.onFlipClosed(), 250L);
            } else if (hardKeyboardHidden == android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO) {
                Debugger.i("ESCMan", "Flip is open");
                manager.handler.postDelayed(() -> manager.onFlipOpened(), 250L);
            }
        }
    }
}
