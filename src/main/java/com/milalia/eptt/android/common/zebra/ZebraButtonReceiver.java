/*
 * Turns hardware side-button broadcasts into push-to-talk press and release calls. The constructor
 * puts four button action names into one IntentFilter, and getIntentFilter hands that filter out.
 * onReceive checks the same four names, reads the KeyEvent extra, and maps ACTION_DOWN to
 * pttListener.onPress and ACTION_UP to pttListener.onRelease. The capability flags report a PTT
 * button and nothing else. isManufacturerMatch ties the receiver to platform tunables of type
 * Zebra.
 */
package com.milalia.eptt.android.common.zebra;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.view.KeyEvent;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Zebra;
import com.milalia.eptt.jcommon.Debugger;

import app.layout.AppUtils;
import app.privaren.ButtonEventReceiver;

public class ZebraButtonReceiver extends ButtonEventReceiver {
    private static final String TAG = "ZBR";

    /**
     * Built once and filled in the constructor, so every getIntentFilter call returns this same
     * instance.
     */
    private final IntentFilter intentFilter = new IntentFilter();

    public ZebraButtonReceiver() {
        // These four actions must match the check in onReceive. An action added only here would be
        // logged and then ignored.
        intentFilter.addAction("com.symbol.button.L2");
        intentFilter.addAction("com.symbol.button.R2");
        intentFilter.addAction("com.motorolasolutions.button.L2");
        intentFilter.addAction("com.motorolasolutions.button.R2");
    }

    @Override
    public boolean hasPttButton() {
        return true;
    }

    @Override
    public boolean hasEmergencyButton() {
        return false;
    }

    @Override
    public boolean hasEmergencyAction() {
        return false;
    }

    @Override
    public boolean hasOtherEvents() {
        return false;
    }

    @Override
    public boolean debounceEvents() {
        return false;
    }

    @Override
    public boolean isManufacturerMatch() {
        return PlatformTunablesHelper.tunables() instanceof Zebra;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Debugger.i(TAG, AppUtils.newStringBuilder("Broadcast recieved: ").append(intent.getAction()).toString());
        // When no listener is set, the broadcast is logged and dropped.
        if (pttListener == null) {
            return;
        }

        String action = intent.getAction();
        if (action.equalsIgnoreCase("com.symbol.button.L2") ||
            action.equalsIgnoreCase("com.symbol.button.R2") ||
            action.equalsIgnoreCase("com.motorolasolutions.button.L2") ||
            action.equalsIgnoreCase("com.motorolasolutions.button.R2")) {

            BaseBundle bundle = intent.getExtras();
            if (bundle == null) {
                Debugger.e(TAG, "No extras");
                return;
            }

            // The key is the standard Intent.EXTRA_KEY_EVENT name. A missing extra or one of
            // another type falls through to the error log below.
            Object keyEventObj = bundle.get("android.intent.extra.KEY_EVENT");
            if (keyEventObj instanceof KeyEvent) {
                KeyEvent ke = (KeyEvent) keyEventObj;

                int action_type = ke.getAction();
                // Key actions other than down and up, such as ACTION_MULTIPLE, produce no call.
                if (action_type == KeyEvent.ACTION_DOWN) {
                    pttListener.onPress();
                } else if (action_type == KeyEvent.ACTION_UP) {
                    pttListener.onRelease();
                }

            } else {
                Debugger.e(TAG, "no key event or wrong type");
            }
        }
    }
}
