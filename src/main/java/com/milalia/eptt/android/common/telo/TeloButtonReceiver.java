/*
 * Routes Telo390 key broadcasts to the push-to-talk, emergency and other-event listeners held by
 * the ButtonEventReceiver base. Each action names a separate down or up event, so no keycode extra
 * is read. PTT and SOS pairs map to onPress and onRelease, the volume keys become other events 8
 * and 9, and accept, double click and back become 5, 6 and 7. Those last three are acted on only
 * when the pkgname extra equals this application's package name. Unlike the keycode-based Talkpod
 * receiver, this one asks the base class to debounce events.
 */
package com.milalia.eptt.android.common.telo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Telo390;
import com.milalia.eptt.jcommon.Debugger;

import app.injection.CallbackDispatcher;

import app.privaren.ButtonEventReceiver;

public class TeloButtonReceiver extends ButtonEventReceiver {
    private static final String ACTION_PTT_DOWN = "android.intent.action.PTT.down";
    private static final String ACTION_PTT_UP = "android.intent.action.PTT.up";
    private static final String ACTION_SOS_DOWN = "android.intent.action.SOS.keydown";
    private static final String ACTION_SOS_UP = "android.intent.action.SOS.keyup";

    private static final String ACTION_VOLUME_UP = "com.android.action.KEYCODE_VOLUME_UP";
    private static final String ACTION_VOLUME_DOWN = "com.android.action.KEYCODE_VOLUME_DOWN";
    private static final String ACTION_ACCEPT = "com.android.action.KEYCODE_SURE";
    private static final String ACTION_BACK = "com.android.action.KEYCODE_BACK";
    private static final String ACTION_DOUBLE_CLICK = "com.android.action.KEYCODE_DOUBLE_SURE";
    /**
     * Extra holding a package name, compared in onReceive with Context.getPackageName.
     */
    private static final String PKGNAME = "pkgname";

    private static final String TAG = "TLBR";

    private final IntentFilter intentFilter;

    public TeloButtonReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PTT_DOWN);
        intentFilter.addAction(ACTION_PTT_UP);
        intentFilter.addAction(ACTION_SOS_DOWN);
        intentFilter.addAction(ACTION_SOS_UP);
        intentFilter.addAction(ACTION_VOLUME_UP);
        intentFilter.addAction(ACTION_VOLUME_DOWN);
        intentFilter.addAction(ACTION_ACCEPT);
        intentFilter.addAction(ACTION_DOUBLE_CLICK);
        // Nine actions share one filter, and onReceive tells them apart by name alone.
        intentFilter.addAction(ACTION_BACK);

        // Priority 1000 places this receiver ahead of lower-priority receivers for ordered
        // broadcasts.
        intentFilter.setPriority(1000);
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
    public boolean isManufacturerMatch() {
        return PlatformTunablesHelper.tunables() instanceof Telo390;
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
        return true;
    }

    /**
     * Reports no emergency action, even though hasEmergencyButton reports an SOS button.
     */
    @Override
    public boolean hasEmergencyAction() { return false; }


    @Override
    public void onReceive(Context context, Intent intent) {
        String a = intent.getAction();
        // Null when the extra is absent; equals(null) in the package check below then returns
        // false, so the package-bound keys are skipped.
        String p = intent.getStringExtra(PKGNAME);
        Debugger.i(TAG, "onReceive: a=" + a + ", p=" + p);
        if (a != null) {
            // The three listener blocks run independently, and any given action matches at most
            // one branch among them.
            if (pttListener != null) {
                if (a.equals(ACTION_PTT_DOWN)) {
                    pttListener.onPress();
                } else if (a.equals(ACTION_PTT_UP)) {
                    pttListener.onRelease();
                }
            }

            if (emergencyListener != null) {
                if (a.equals(ACTION_SOS_DOWN)) {
                    emergencyListener.onPress();
                } else if (a.equals(ACTION_SOS_UP)) {
                    emergencyListener.onRelease();
                }
            }

            if (otherEventListener != null) {
                // Volume keys are forwarded whatever the pkgname extra holds.
                if (a.equals(ACTION_VOLUME_UP)) {
                    ((CallbackDispatcher) otherEventListener).onOtherEvent(8);
                } else if (a.equals(ACTION_VOLUME_DOWN)) {
                    ((CallbackDispatcher) otherEventListener).onOtherEvent(9);
                }
            }

            // These keys are only handled when the broadcast names this application's package
            if (context.getPackageName().equals(p)) {
                // For example, a KEYCODE_BACK broadcast whose pkgname matches this package sends
                // other event 7, while one naming another package, or none, sends nothing.
                if (otherEventListener != null) {
                    if (a.equals(ACTION_ACCEPT)) {
                        ((CallbackDispatcher) otherEventListener).onOtherEvent(5);
                    } else if (a.equals(ACTION_DOUBLE_CLICK)) {
                        ((CallbackDispatcher) otherEventListener).onOtherEvent(6);
                    } else if (a.equals(ACTION_BACK)) {
                        ((CallbackDispatcher) otherEventListener).onOtherEvent(7);
                    }
                }
            }
        }
    }

}
