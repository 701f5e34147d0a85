/*
 * Turns vendor hardware-key broadcasts into push-to-talk and emergency press/release callbacks on
 * the listeners inherited from ButtonEventReceiver. Each intent carrying either accepted action
 * has its key code and report type read from extras, and only the two known key codes with the two
 * known report types produce a callback. isManufacturerMatch limits use to platforms whose
 * tunables object is a SamsungXCoverPro.
 */
package com.milalia.eptt.android.common.samsung;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.SamsungXCoverPro;
import com.milalia.eptt.jcommon.Debugger;

import app.privaren.ButtonEventReceiver;

@SuppressWarnings("unused")
public class SamsungButtonReceiver extends ButtonEventReceiver {

    private static final String TAG = "SMBR";
    /**
     * Built once in the constructor with both actions, so a single registration through
     * getIntentFilter receives both broadcast kinds.
     */
    private final IntentFilter intentFilter;

    private static final String INTENT_ACTION1 = "com.samsung.android.knox.intent.action.HARD_KEY_REPORT";
    private static final String INTENT_ACTION2 = "com.samsung.android.knox.intent.action.HARD_KEY_PRESS";
    private static final String EXTRA_KEY_CODE = "com.samsung.android.knox.intent.extra.KEY_CODE";
    private static final String EXTRA_REPORT_TYPE = "com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE";
    private static final int KEYCODE_PTT = 1015;
    private static final int KEYCODE_EMERGENCY = 1079;
    private static final int KEY_ACTION_DOWN = 1;
    private static final int KEY_ACTION_UP = 2;

    public SamsungButtonReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION1);
        intentFilter.addAction(INTENT_ACTION2);
    }

    @Override
    public boolean isManufacturerMatch() {
        // True only when the active platform tunables object is an instance of SamsungXCoverPro;
        // any other or null tunables object gives false.
        return PlatformTunablesHelper.tunables() instanceof SamsungXCoverPro;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        Debugger.i(TAG, "onReceive: a=" + intent.getAction());

        if (intent.getAction().equalsIgnoreCase(INTENT_ACTION1) ||
                intent.getAction().equalsIgnoreCase(INTENT_ACTION2)) {
            // Missing extras default to 0, which matches neither key code nor either report type,
            // so such intents produce no callback.
            int keyCode = intent.getIntExtra(EXTRA_KEY_CODE, 0);
            int actionType = intent.getIntExtra(EXTRA_REPORT_TYPE, 0);

            // Report types other than KEY_ACTION_DOWN or KEY_ACTION_UP are dropped. A PTT code
            // with no PTT listener falls through to the emergency check, which its key code cannot
            // match, so nothing fires.
            if (keyCode == KEYCODE_PTT && pttListener != null) {
                if (actionType == KEY_ACTION_DOWN) {
                    pttListener.onPress();
                } else if (actionType == KEY_ACTION_UP) {
                    pttListener.onRelease();
                }
                return;
            }

            if (keyCode == KEYCODE_EMERGENCY && emergencyListener != null) {
                if (actionType == KEY_ACTION_DOWN) {
                    emergencyListener.onPress();
                } else if (actionType == KEY_ACTION_UP) {
                    emergencyListener.onRelease();
                }
            }
        }
    }

    @Override
    public boolean debounceEvents() {
        // Press and release are forwarded exactly as reported, one callback per broadcast.
        return false;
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
        return true;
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
