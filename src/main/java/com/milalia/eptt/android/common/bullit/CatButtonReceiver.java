/*
 * Translates PTT broadcasts into press and release calls on the inherited PTT listener when the
 * platform tunables are the Cat type. Two of the actions carry the direction in the action string
 * itself. The third carries a KeyEvent extra, and the event's action decides between onPress and
 * onRelease. The one IntentFilter built in the constructor holds all three actions and is what
 * getIntentFilter returns; of the capability flags, only the PTT button one is true.
 */
package com.milalia.eptt.android.common.bullit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.view.KeyEvent;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Cat;
import com.milalia.eptt.jcommon.Debugger;

import app.privaren.ButtonEventReceiver;

public class CatButtonReceiver extends ButtonEventReceiver {

    private static final String TAG = "CBR";

    private static final String INTENT_ACTION_PTT_KEY_DOWN = "com.android.ptt.down";
    private static final String INTENT_ACTION_PTT_KEY_UP = "com.android.ptt.up";
    private static final String INTENT_ACTION_PTT_BUTTON_KODIAK = "com.kodiak.intent.action.PTT_Button";

    private final IntentFilter intentFilter = new IntentFilter();

    public CatButtonReceiver() {
        intentFilter.addAction(INTENT_ACTION_PTT_KEY_DOWN);
        intentFilter.addAction(INTENT_ACTION_PTT_KEY_UP);
        intentFilter.addAction(INTENT_ACTION_PTT_BUTTON_KODIAK);
    }

    @Override
    public boolean isManufacturerMatch() {
        return PlatformTunablesHelper.tunables() instanceof Cat;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing action is logged as "null". With no listener nothing else happens, and with a
        // listener the method returns before any matching.
        Debugger.i(TAG, "Broadcast received: " + (action != null ? action : "null"));

        if (pttListener != null) {
            if (action == null) {
                return;
            }
            if (action.equals(INTENT_ACTION_PTT_KEY_DOWN)) {
                pttListener.onPress();
            } else if (action.equalsIgnoreCase(INTENT_ACTION_PTT_KEY_UP)) {
                pttListener.onRelease();
            } else if (action.equalsIgnoreCase(INTENT_ACTION_PTT_BUTTON_KODIAK)) {
                // The direction comes from the KeyEvent stored under the standard key-event extra.
                // A missing bundle, or an extra that is not a KeyEvent (null fails instanceof
                // too), is ignored. Key actions other than ACTION_DOWN or ACTION_UP produce no
                // call.
                Debugger.w(TAG, "Got Kodiak intent.");
                BaseBundle extras = intent.getExtras();
                if (extras != null) {
                    Object object = extras.get("android.intent.extra.KEY_EVENT");
                    if (object instanceof KeyEvent) {
                        KeyEvent kevent = (KeyEvent) object;
                        if (kevent.getAction() == KeyEvent.ACTION_DOWN) {
                            pttListener.onPress();
                        } else if (kevent.getAction() == KeyEvent.ACTION_UP) {
                            pttListener.onRelease();
                        }
                    }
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
