/*
 * Turns platform push-to-talk broadcasts into press and release calls on the inherited
 * pttListener. The constructor puts both the down and up actions in one IntentFilter, and
 * getIntentFilter hands that filter out for registration. onReceive then maps each received action
 * to onPress or onRelease. The flags report a PTT button only, with debouncing requested, and
 * isManufacturerMatch is true only when the active tunables are an instance of the imported
 * platform class.
 */
package com.milalia.eptt.android.common.motorola;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Motorola;
import com.milalia.eptt.jcommon.Debugger;

import app.privaren.ButtonEventReceiver;

/**
 * Class that handles motorola hardware key events
 */
public class MotorolaButtonReceiver extends ButtonEventReceiver {
    private static final String TAG = "MBR";
    private static final String DOWN = "android.intent.action.ACTION_PTT_BUTTON_DOWN";
    private static final String UP = "android.intent.action.ACTION_PTT_BUTTON_UP";

    /**
     * Built once in the constructor; getIntentFilter returns this same instance on every call
     * rather than a copy.
     */
    private final IntentFilter intentFilter;

    public MotorolaButtonReceiver() {
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction(DOWN);
        this.intentFilter.addAction(UP);
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    /**
     * @return true if Motorola platform else false
     */
    @Override
    public boolean isManufacturerMatch() {
        return PlatformTunablesHelper.tunables() instanceof Motorola;
    }

    @Override
    public boolean hasEmergencyButton() {
        return false;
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
        String action = intent.getAction();
        Debugger.i(TAG,"onReceive: " + context + ", " + intent);
        // An intent with no action is dropped before any comparison, as is every intent while
        // pttListener is null.
        if ((action == null)) return;
        if (pttListener != null) {
            // Matching ignores case, so a variant of either action in another letter case still
            // maps to press or release; any other action falls through with no call.
            if (action.equalsIgnoreCase(DOWN)) {
                pttListener.onPress();
            } else if (action.equalsIgnoreCase(UP)) {
                pttListener.onRelease();
            }
        }
    }
}
