/*
 * Turns Sonim vendor broadcasts for PTT and SOS key down and up into press and release calls on
 * the PTT and emergency listeners inherited from ButtonEventReceiver. The constructor fills the
 * intent filter with the four actions, and the caller registers the receiver using
 * getIntentFilter(). The capability overrides report a PTT button in every case and an emergency
 * button only when the platform tunables say so. They also report no other events and no emergency
 * action, and ask the caller to debounce events.
 */
package com.milalia.eptt.android.common.sonim;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Sonim;
import com.milalia.eptt.jcommon.Debugger;

import app.core3.LogcatObserver;
import app.privaren.ButtonEventReceiver;

public class SonimButtonReceiver extends ButtonEventReceiver {
    private static final String TAG = "SBR";

    /**
     * Filled once in the constructor; the same instance is returned by every getIntentFilter()
     * call.
     */
    private final IntentFilter intentFilter = new IntentFilter();

    private static final String INTENT_ACTION_PTT_KEY_DOWN = "com.sonim.intent.action.PTT_KEY_DOWN";
    private static final String INTENT_ACTION_PTT_KEY_UP = "com.sonim.intent.action.PTT_KEY_UP";

    private static final String INTENT_ACTION_SOS_KEY_DOWN = "com.sonim.intent.action.SOS_KEY_DOWN";
    private static final String INTENT_ACTION_SOS_KEY_UP = "com.sonim.intent.action.SOS_KEY_UP";

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public SonimButtonReceiver() {
        intentFilter.addAction(INTENT_ACTION_PTT_KEY_DOWN);
        intentFilter.addAction(INTENT_ACTION_PTT_KEY_UP);
        intentFilter.addAction(INTENT_ACTION_SOS_KEY_DOWN);
        intentFilter.addAction(INTENT_ACTION_SOS_KEY_UP);
    }

    @Override
    public boolean isManufacturerMatch() {
        // Matches any platform whose tunables are a Sonim subtype, so every Sonim model uses this
        // receiver.
        return PlatformTunablesHelper.tunables() instanceof Sonim;
    }

    @Override
    public boolean hasPttButton() {
        return true;
    }

    @Override
    public boolean hasEmergencyButton() {
        return PlatformTunablesHelper.tunables().hasDedicatedEmergencyButton;
    }

    @Override
    public boolean hasOtherEvents() {
        return false;
    }

    @Override
    public boolean hasEmergencyAction() {
        return false;
    }

    @Override
    public boolean debounceEvents() {
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to plain logcat while the Debugger singleton does not exist yet, so early
        // broadcasts are still logged.
        if (Debugger.getInstance() == null) {
            Log.i(LogcatObserver.logTag, "SBR Broadcast received: " + intent.getAction());
        } else {
            Debugger.i(TAG, "Broadcast received: " + intent.getAction());
        }
        String action = intent.getAction();
        // A broadcast without an action is dropped before any comparison.
        if (action == null) return;

        if (action.equals(INTENT_ACTION_PTT_KEY_DOWN)) {
            // With no PTT listener set, control falls through to the later checks, which cannot
            // match this action, so the broadcast is ignored.
            if (pttListener != null) {
                pttListener.onPress();
                return;
            }
        }
        if (action.equalsIgnoreCase(INTENT_ACTION_PTT_KEY_UP)) {
            if (pttListener != null) {
                pttListener.onRelease();
                return;
            }
        }
        if (action.equals(INTENT_ACTION_SOS_KEY_DOWN)) {
            if (emergencyListener != null) {
                emergencyListener.onPress();
                return;
            }
        }
        if (action.equals(INTENT_ACTION_SOS_KEY_UP)) {
            if (emergencyListener != null) {
                emergencyListener.onRelease();
                return;
            }
        }
    }
}
