/*
 * Turns two broadcast actions into press and release calls on the inherited PTT listener on
 * platforms whose tunables are the Cat type. The constructor fills one IntentFilter with both
 * actions and getIntentFilter returns that same instance. onReceive maps the down action to
 * onPress and the up action to onRelease, and does nothing while no listener is set. Of the
 * capability flags, only the PTT button one is true.
 */
package com.milalia.eptt.android.common.bullit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Cat;
import com.milalia.eptt.jcommon.Debugger;

import app.privaren.ButtonEventReceiver;

public class BullitButtonReceiver extends ButtonEventReceiver {

    private static final String TAG = "BBR";

    private static final String INTENT_ACTION_PTT_KEY_DOWN = "com.zello.ptt.down";
    private static final String INTENT_ACTION_PTT_KEY_UP = "com.zello.ptt.up";

    /**
     * Filled once in the constructor and returned as-is by getIntentFilter, so every caller sees
     * the same two actions.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    public BullitButtonReceiver() {
        intentFilter.addAction(INTENT_ACTION_PTT_KEY_DOWN);
        intentFilter.addAction(INTENT_ACTION_PTT_KEY_UP);
    }

    @Override
    public boolean isManufacturerMatch() {
        return PlatformTunablesHelper.tunables() instanceof Cat;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Debugger.i(TAG, "Broadcast recieved: " + intent.getAction());

        if (pttListener != null) {
            String action = intent.getAction();
            if (action != null) {
                // The down action is compared case-sensitively and the up action ignoring case;
                // any other action, or a null one, falls through with no call.
                if (action.equals(INTENT_ACTION_PTT_KEY_DOWN)) {
                    pttListener.onPress();
                } else if (action.equalsIgnoreCase(INTENT_ACTION_PTT_KEY_UP)) {
                    pttListener.onRelease();
                }
            }
        }
    }

    @Override
    public boolean debounceEvents() {
        return true;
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
        return false;
    }

    @Override
    public boolean hasPttButton() {
        return true;
    }
}
