/*
 * Maps Kyocera hardware key broadcasts to PTT press and release, to a call-list event and to
 * speaker-key logging, and makes sure the device's PttManager (MPM) names this app as the PTT
 * handler. The constructor fills the IntentFilter with fixed actions. setContext then stores the
 * context, derives the package-specific action into FULL_INTENT and adds it to the filter.
 * registerPttListener uses both: if checkMpm finds the MPM lacks this package and FULL_INTENT, it
 * calls configureMpm before handing the listener to the base class, so setContext has to come
 * first.
 */
package com.milalia.eptt.android.common.kyocera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Build;
import android.view.KeyEvent;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Kyocera;
import com.milalia.eptt.android.common.tunable.platforms.KyoceraDuraForcePro2;
import com.milalia.eptt.android.common.tunable.platforms.KyoceraDuraForceXD;
import com.milalia.eptt.android.common.tunable.platforms.KyoceraDuraXVExtreme;
import com.milalia.eptt.jcommon.Debugger;

import app.injection.CallbackDispatcher;

import app.privaren.DeviceAdminPttReceiverBase;
import app.privaren.KeyEventRegistry;

import mcptt.PttManager;

/**
 * Receives PTT and other hardware button intents on Kyocera devices and assigns this app
 * as PTT app through the MPM where the device supports it.
 */
public class KyoceraDeviceAdminButtonReceiver extends DeviceAdminPttReceiverBase {

    private static final String TAG = "KAR";

    /**
     * Appended to the app's package name in setContext; for package com.example.app the result is
     * com.example.app.intent.action.PTT_BUTTON.
     */
    private static final String INTENT = ".intent.action.PTT_BUTTON";

    private final IntentFilter intentFilter = new IntentFilter();

    private Context context;

    /**
     * Static, so every instance shares the value from the latest setContext call; null before the
     * first one.
     */
    private static String FULL_INTENT; // = package name + INTENT
    /**
     * Created lazily by initMpm and kept afterwards; stays null when construction fails.
     */
    private PttManager mpm;

    /**
     * Both the MPM's reported version and its MIN_VERSION field must reach this before checkMpm
     * reads the assignment.
     */
    private static final int MIN_VERSION = 12;
    /**
     * Applies only to KyoceraDuraForceXD tunables and checks the reported version alone.
     */
    private static final int DURAFORCE_XD_MIN_VERSION = 10;

    public KyoceraDeviceAdminButtonReceiver() {
        super();
        intentFilter.addAction("android.intent.action.PHONE_DC_KEY");
        intentFilter.addAction("com.kyocera.android.intent.action.PHONE_PTT_KEY");
        intentFilter.addAction("com.kodiak.intent.action.PTT_BUTTON");
        intentFilter.addAction("com.kyocera.android.intent.action.PTT_BUTTON");
        intentFilter.addAction("android.intent.action.PHONE_SPEAKER_KEY");
        intentFilter.addAction("com.kyocera.android.intent.action.PHONE_SPEAKER_KEY");
        intentFilter.addAction("com.novatek.eptt.android.intent.action.PTT_BUTTON");
        intentFilter.addAction("com.kyocera.android.intent.action.PHONE_CALL_LIST_KEY");
        intentFilter.addAction("com.kyocera.intent.action.PTT_BUTTON");
        intentFilter.addAction("com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY");

        Debugger.i(TAG, "priority was " + intentFilter.getPriority());
    }

    @Override
    public boolean isManufacturerMatch() {
        PlatformTunables t = PlatformTunablesHelper.tunables();
        // For example, KyoceraDuraForceXD tunables on SDK 28 match, while any tunables on SDK 29
        // or later do not.
        return Build.VERSION.SDK_INT < 29 && t instanceof Kyocera
                && !(t instanceof KyoceraDuraForcePro2)
                && !(t instanceof KyoceraDuraXVExtreme);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        BaseBundle extras = intent.getExtras();
        Debugger.i(TAG, "onReceive: " + ctx + ", " + intent);

        KeyEvent keyEvent = null;
        // An intent without a KeyEvent extra leaves keyEvent null, which fails every branch below,
        // so the intent is ignored.
        if (extras != null && extras.get(Intent.EXTRA_KEY_EVENT) instanceof KeyEvent) {
            keyEvent = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
        }

        // Before setContext, FULL_INTENT is null and equalsIgnoreCase(null) returns false, so only
        // the literal actions can match.
        if (keyEvent != null && action != null && (action.equalsIgnoreCase(FULL_INTENT) ||
                action.equalsIgnoreCase("android.intent.action.PHONE_DC_KEY") ||
                action.equalsIgnoreCase("com.kyocera.android.intent.action.PHONE_PTT_KEY") ||
                action.equalsIgnoreCase("com.kodiak.intent.action.PTT_BUTTON") ||
                action.equalsIgnoreCase("com.kyocera.android.intent.action.PTT_BUTTON") ||
                action.equalsIgnoreCase("com.novatek.eptt.android.intent.action.PTT_BUTTON") ||
                action.equalsIgnoreCase("com.kyocera.intent.action.PTT_BUTTON") ||
                action.equalsIgnoreCase("com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY"))) {
            abortBroadcast(); // WARN: this may prevent other receivers from catching the message
            // The abort comes before the listener check, so a matching PTT intent is consumed even
            // while no listener is registered.
            if (pttListener != null) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    pttListener.onPress();
                } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    pttListener.onRelease();
                }
            }
        } else if (keyEvent != null && action != null && (action.equalsIgnoreCase("android.intent.action.PHONE_SPEAKER_KEY")
                || action.equalsIgnoreCase("com.kyocera.android.intent.action.PHONE_SPEAKER_KEY"))) {

            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Debugger.i(TAG, "onReceive: TODO speaker button down");
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                Debugger.i(TAG, "onReceive: TODO speaker button up");
            }
        } else if (keyEvent != null && action != null && action.equalsIgnoreCase("com.kyocera.android.intent.action.PHONE_CALL_LIST_KEY")) {
            // Only the first event of a press (repeat count 0) with ACTION_DOWN counts, so holding
            // or releasing the key sends nothing. The other-event listener must be a
            // CallbackDispatcher for the cast, and it receives event code 0.
            if (keyEvent.getRepeatCount() == 0) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Debugger.i(TAG, "onReceive: CALL_LIST");
                    if (otherEventListener != null) {
                        ((CallbackDispatcher) otherEventListener).onOtherEvent(0);
                    }
                }
            }
        }
    }

    @Override
    public void registerPttListener(KeyEventRegistry.PttListener listener) {
        // Must ensure that MPM is in play whenever possible.
        if (!checkMpm()) {
            // Runs before super.registerPttListener, so the MPM assignment is attempted before the
            // listener takes presses; the context and FULL_INTENT must already be set, since the
            // ComponentName is built from the context.
            configureMpm();
        }
        super.registerPttListener(listener);
    }

    /**
     * Emergency listeners are dropped, matching hasEmergencyButton and hasEmergencyAction
     * returning false.
     */
    @Override
    public void registerEmergencyListener(KeyEventRegistry.EmergencyListener listener) {}

    @Override
    public void registerEmergencyActionListener(KeyEventRegistry.EmergencyActionListener listener) {}

    @Override
    public boolean debounceEvents() {
        return true;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        FULL_INTENT = getPackage(context) + INTENT;
        // Skips the one derived value that the constructor already added as a fixed action, so the
        // filter holds no duplicate. Additions go into the same instance that getIntentFilter
        // returns.
        if (!FULL_INTENT.equals("com.novatek.eptt.android.intent.action.PTT_BUTTON")) {
            Debugger.i(TAG, "Add intent filter for " + FULL_INTENT);
            intentFilter.addAction(FULL_INTENT);
        }
    }

    private String getPackage(final Context context) {
        return context != null ? context.getPackageName() : null;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    @Override
    public boolean hasEmergencyAction() {
        return false;
    }

    @Override
    public boolean hasEmergencyButton() {
        return false;
    }

    @Override
    public boolean hasOtherEvents() {
        return true;
    }

    @Override
    public boolean hasPttButton() {
        return true;
    }

    /**
     * Checks whether the MPM has this app's package and PTT intent assigned.
     * Always true on non-Kyocera platforms.
     */
    private boolean checkMpm() {
        PlatformTunables t = PlatformTunablesHelper.tunables();
        boolean r = !(t instanceof Kyocera);
        if (!r) {
            initMpm();
            ComponentName cn = new ComponentName(context, KyoceraDeviceAdminButtonReceiver.class);
            // If mpm is still null, r stays false, so registerPttListener calls configureMpm,
            // which then finds mpm null as well and does nothing.
            if (mpm != null) {
                int version = 0;
                int minVersion = 0;
                // A linkage error leaves version and minVersion at 0. For non-XD tunables that
                // leads to the skip branch below; for KyoceraDuraForceXD it leaves r false.
                try {
                    version = mpm.getVersion();
                    minVersion = mpm.MIN_VERSION;
                } catch (NoSuchMethodError | NoClassDefFoundError e) {
                    Debugger.e(TAG, "checkMpm: No mpm: " + e + ", " + mpm);
                }
                if ((version >= MIN_VERSION && minVersion >= MIN_VERSION)||
                        (t instanceof KyoceraDuraForceXD && version >= DURAFORCE_XD_MIN_VERSION)) {
                    try {
                        String assignedIntent = mpm.getAssignedIntent(cn);
                        String assignedPackage = mpm.getAssignedPackage(cn);
                        String pkg = getPackage(context);
                        Debugger.w(TAG, "checkMpm: " + assignedIntent + ", " + assignedPackage + ", " + FULL_INTENT);
                        // True only when both the assigned package and the assigned intent match
                        // this app's package and FULL_INTENT; any mismatch makes
                        // registerPttListener call configureMpm.
                        r = (pkg != null && pkg.equals(assignedPackage) &&
                                FULL_INTENT != null && FULL_INTENT.equals(assignedIntent));
                    } catch (IllegalArgumentException | SecurityException e) {
                        // r stays false here, so configureMpm still gets a try.
                        Debugger.e(TAG, "Fail checkMpm: " + e + ", " + mpm + ", " + cn);
                    } catch (NoSuchMethodError | NoClassDefFoundError e) {
                        Debugger.w(TAG, "Skip checkMpm: " + e + ", " + mpm + ", " + cn);
                        r = true;
                    }
                } else {
                    // Returns true without reading the assignment only for non-XD tunables with
                    // both values below 12. Otherwise r stays false and configuration is
                    // attempted, for example with version 12 and MIN_VERSION 11, or with
                    // KyoceraDuraForceXD reporting version 9.
                    if (!(t instanceof KyoceraDuraForceXD) && version < MIN_VERSION && minVersion < MIN_VERSION) {
                        Debugger.w(TAG, "Skip checkMpm: " + mpm + ", " + cn);
                        r = true;
                    }
                }
            }
        }
        Debugger.w(TAG, "checkMpm: result: " + r);
        return r;
    }

    /**
     * Assigns this app's package and PTT intent in the MPM.
     */
    private void configureMpm() {
        initMpm();
        if (mpm != null) {
            ComponentName cn = new ComponentName(context, KyoceraDeviceAdminButtonReceiver.class);
            try {
                // A failure here is only logged and never checked again. The read-back below has
                // its own try, so it is still logged after a failed assignment.
                mpm.setAssignedPttApp(cn, getPackage(context), FULL_INTENT);
            } catch (Exception e) {
                Debugger.w(TAG, "Fail configureMpm: setAssignePttApp: " + e + ", " + cn + ", " + FULL_INTENT);
            }
            try {
                Debugger.w(TAG, "configureMpm: set: " + mpm.getAssignedIntent(cn) +
                        ", " + mpm.getAssignedPackage(cn));
            } catch (Exception e) {
                Debugger.w(TAG, "Fail configureMpm: read: " + e + ", " + cn);
            }
        }
    }

    private void initMpm() {
        // A PttManager is created only when none is held, so a failed attempt is retried on the
        // next call.
        if (mpm == null) {
            try {
                mpm = new PttManager();
                // mpm is assigned before this log line, so if getVersion throws here the instance
                // is kept.
                Debugger.w(TAG, "initMpm: " + mpm.getVersion() + ", " + mpm.MIN_VERSION);
            } catch (NoClassDefFoundError e) {
                Debugger.e(TAG, "Fail initMpm: NoClassDefFoundError: " + e);
            } catch (NoSuchMethodError e) {
                Debugger.e(TAG, "Fail initMpm: NoSuchMethodError: " + e);
            } catch (Exception e) {
                Debugger.w(TAG, "Fail initMpm: " + e);
            }
        }
    }

}
