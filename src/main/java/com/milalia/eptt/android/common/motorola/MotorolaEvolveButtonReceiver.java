/*
 * Turns device broadcasts for the PTT key and the SOS key into press and release calls on the
 * inherited pttListener and emergencyListener. The constructor registers three actions in one
 * IntentFilter, which getIntentFilter returns for registration. PTT direction is told by which
 * action arrives, while the SOS key uses a single action whose integer extra carries the
 * direction. The flags report both a PTT and an emergency button, with debouncing requested, and
 * no emergency action or other events.
 */
package com.milalia.eptt.android.common.motorola;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.MotorolaEvolve;
import com.milalia.eptt.jcommon.Debugger;

import app.privaren.ButtonEventReceiver;

public class MotorolaEvolveButtonReceiver extends ButtonEventReceiver {
    private static final String TAG = "MEBR";

    private static final String INTENT_ACTION_PTT_KEY_DOWN = "com.motorolasolutions.intent.action.ACTION_PTT_BUTTON_DOWN";
    private static final String INTENT_ACTION_PTT_KEY_UP = "com.motorolasolutions.intent.action.ACTION_PTT_BUTTON_UP";

    private static final String INTENT_ACTION_SOS_KEY = "com.motorolasolutions.intent.action.ACTION_BUTTON_SOS";
    private static final String SOS_KEY = "com.motorolasolutions.intent.extra.SOS_KEY";
    /**
     * Values read from the SOS_KEY extra: 0 leads to onRelease and 1 to onPress.
     */
    private static final int ACTION_UP = 0;
    private static final int ACTION_DOWN = 1;

    private final IntentFilter intentFilter;

    public MotorolaEvolveButtonReceiver() {
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction(INTENT_ACTION_PTT_KEY_DOWN);
        this.intentFilter.addAction(INTENT_ACTION_PTT_KEY_UP);
        this.intentFilter.addAction(INTENT_ACTION_SOS_KEY);
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    /**
     * @return true if Motorola Evolve platform else false
     */
    @Override
    public boolean isManufacturerMatch() {
        return PlatformTunablesHelper.tunables() instanceof MotorolaEvolve;
    }

    @Override
    public boolean hasEmergencyButton() {
        return true;
    }

    @Override
    public boolean hasPttButton() {
        return true;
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
    public void onReceive(final Context context, final Intent intent) {
        Debugger.i(TAG, "Broadcast received: " + intent.getAction());
        String action = intent.getAction();
        if (action == null) return;
        // The down action is matched exactly, while the up action below ignores case. When
        // pttListener is null the return is skipped and the later checks run, but they match
        // nothing, so the method ends with no call.
        if (action.equals(INTENT_ACTION_PTT_KEY_DOWN)) {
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
        if (action.equals(INTENT_ACTION_SOS_KEY)) {
            if (emergencyListener != null) {
                // A missing extra reads as -1, which matches neither value, so such an SOS
                // broadcast is ignored; for example an extra of 1 calls onPress and 0 calls
                // onRelease.
                int i = intent.getIntExtra(SOS_KEY, -1);
                if (i == ACTION_DOWN) {
                    emergencyListener.onPress();
                } else if (i == ACTION_UP) {
                    emergencyListener.onRelease();
                }
            }
        }
    }
}
