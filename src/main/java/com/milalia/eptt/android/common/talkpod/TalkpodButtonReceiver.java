/*
 * Turns hardware key broadcasts into push-to-talk, emergency and other-event callbacks on the
 * listeners held by the ButtonEventReceiver base. The constructor builds one IntentFilter, and the
 * actions in it depend on the platform tunables type at that moment: the PTT action is added only
 * for TalkpodN50 and TalkpodN50A, and SOS down and up are left out for TalkpodN59. onReceive tests
 * the action against each listener in turn. PTT keycodes drive pttListener, button1 keycodes
 * become other events, and SOS and button2 actions drive emergencyListener. The keycode extra
 * carries 1, 2 or 3 for press, hold and release.
 */
package com.milalia.eptt.android.common.talkpod;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Talkpod;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN50;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN50A;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN59;
import com.milalia.eptt.jcommon.Debugger;

import app.injection.CallbackDispatcher;

import app.privaren.ButtonEventReceiver;
import logging.LogUtils;

public class TalkpodButtonReceiver extends ButtonEventReceiver {
    private static final String ACTION_PTT = "android.intent.action.PTT";
    private static final String ACTION_BUTTON1 = "android.intent.action.button1Key";
    private static final String ACTION_BUTTON2 = "android.intent.action.button2Key";
    private static final String ACTION_SOS_KEY_DOWN = "android.intent.action.SOS.down";
    private static final String ACTION_SOS_KEY_UP = "android.intent.action.SOS.up";
    private static final String ACTION_SOS_LONG = "android.intent.action.SOS.long";
    /**
     * Name of the int extra whose value is compared with PRESS, HOLD and RELEASE.
     */
    private static final String KEYCODE = "keycode";

    /**
     * Keycode values read from the KEYCODE extra; any other value falls to a default case that
     * does nothing.
     */
    private static final int PRESS = 1;
    private static final int HOLD = 2;
    private static final int RELEASE = 3;

    private static final String TAG = "TBR";

    private final IntentFilter intentFilter;

    public TalkpodButtonReceiver() {
        PlatformTunables tunables = PlatformTunablesHelper.tunables();
        intentFilter = new IntentFilter();
        // PTT broadcasts are filtered for only on N50 and N50A tunables, so on other platforms
        // this filter never delivers the PTT action to onReceive.
        if (tunables instanceof TalkpodN50 || tunables instanceof TalkpodN50A) {
            intentFilter.addAction(ACTION_PTT);
        }
        intentFilter.addAction(ACTION_BUTTON1);
        intentFilter.addAction(ACTION_BUTTON2);
        // SOS down and up are added on every platform except TalkpodN59; SOS down has no branch in
        // onReceive, while SOS up releases the emergency listener.
        if (!(tunables instanceof TalkpodN59)) {
            intentFilter.addAction(ACTION_SOS_KEY_DOWN);
            intentFilter.addAction(ACTION_SOS_KEY_UP);
        }
        intentFilter.addAction(ACTION_SOS_LONG);
        // Priority 1000 places this receiver ahead of lower-priority receivers for ordered
        // broadcasts.
        intentFilter.setPriority(1000);
    }

    @Override
    public boolean isManufacturerMatch() {
        // Reads the tunables on every call instead of caching them, so the answer follows the
        // current platform tunables.
        return PlatformTunablesHelper.tunables() instanceof Talkpod;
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

    @Override
    public boolean debounceEvents() {
        // Returns false, so the base class is told not to debounce these events.
        return false;
    }

    @Override
    public boolean hasEmergencyAction() {
        // An emergency action is reported only for TalkpodN59, the same platform whose filter
        // omits SOS down and up.
        return PlatformTunablesHelper.tunables() instanceof TalkpodN59
                ? true
                : false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String a = intent.getAction();
        Debugger.i(TAG, "Broadcast received: " + a);
        StringBuilder sb = new StringBuilder().append("emergency action listener: ");
        LogUtils.appendField(sb, emergencyActionListener != null, TAG);

        if (pttListener != null && a != null && a.equals(ACTION_PTT)) {
            // The default is PRESS, so a PTT broadcast with no keycode extra starts talking; HOLD
            // (2) reaches the default case and is ignored.
            int keycode = intent.getIntExtra(KEYCODE, PRESS);
            switch (keycode) {
                case PRESS:
                    pttListener.onPress();
                    break;
                case RELEASE:
                    pttListener.onRelease();
                    break;
                default:
                    break;
            }
        }

        // Button1 press, hold and release become other events 1, 3 and 2. A missing keycode
        // defaults to -1 and sends nothing, and a listener that is not a CallbackDispatcher throws
        // ClassCastException.
        if (otherEventListener != null && a != null && a.equals(ACTION_BUTTON1)) {
            int keycode = intent.getIntExtra(KEYCODE, -1);
            switch (keycode) {
                case PRESS:
                    ((CallbackDispatcher) otherEventListener).onOtherEvent(1);
                    break;
                case HOLD:
                    ((CallbackDispatcher) otherEventListener).onOtherEvent(3);
                    break;
                case RELEASE:
                    ((CallbackDispatcher) otherEventListener).onOtherEvent(2);
                    break;
                default:
                    break;
            }
        }

        // Everything below depends on emergencyListener, so a short button2 press is dropped when
        // it is null, even if otherEventListener is set.
        if (emergencyListener == null || a == null) return;
        switch (a) {
            // SOS long acts as the emergency press and SOS up as the release; on TalkpodN59, where
            // SOS up is not filtered, a release can only come from button2.
            case ACTION_SOS_LONG:
                emergencyListener.onPress();
                break;
            case ACTION_SOS_KEY_UP:
                emergencyListener.onRelease();
                break;
            case ACTION_BUTTON2:
                // Button2 splits its keycodes: a press sends other event 4, a hold presses the
                // emergency listener and a release releases it. For example, keycodes 1, 2, 3 in
                // order give event 4, then onPress, then onRelease.
                int keycode = intent.getIntExtra(KEYCODE, -1);
                switch (keycode) {
                    case PRESS:
                        if (otherEventListener != null) {
                            ((CallbackDispatcher) otherEventListener).onOtherEvent(4);
                        }
                        break;
                    case HOLD:
                        emergencyListener.onPress();
                        break;
                    case RELEASE:
                        emergencyListener.onRelease();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        // Returns the single filter built in the constructor, so later changes to the tunables do
        // not alter it.
        return intentFilter;
    }

}
