/*
 * Handles a device's SOS key broadcasts together with Bluetooth headset vendor events that carry
 * TALK and SOS keys. onReceive first hands each intent to onReceiveBT, which decodes
 * vendor-specific headset events into press and release calls on pttListener or emergencyListener
 * and reports whether it consumed the intent. An intent it does not consume is checked against the
 * two SOS actions, which start the emergency action through the owning ButtonReceiverRegistry's
 * call manager instead of a press call. The flags report a PTT button, an emergency button and an
 * emergency action, without debouncing.
 */
package com.milalia.eptt.android.common.ruggear;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Ruggear;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.ButtonReceiverRegistry;

import app.dpad.inject.DpadActionListener;

import app.privaren.ButtonEventReceiver;

/**
 * Class that handles ruggear emergency button events
 */
public class RuggearSosReceiver extends ButtonEventReceiver {
    private static final String TAG = "RSR";

    private static final String INTENT_ACTION_SOS_KEY = "android.intent.action.SOS_BUTTON";
    private static final String INTENT_ACTION_SOS_KEY_RG720 = "android.intent.action.SOS_ACTION"; // RG720
    private static final String INTENT_CATEGORY_BT = "android.bluetooth.headset.intent.category.companyid.85";
    private static final String SOS_STRING_BT = "SOS";
    private static final String TALK_STRING_BT = "TALK";

    private final IntentFilter intentFilter;

    public RuggearSosReceiver() {
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction(INTENT_ACTION_SOS_KEY);
        this.intentFilter.addAction(INTENT_ACTION_SOS_KEY_RG720);
        // Under Android's matching rules this category lets vendor headset events that carry it
        // pass the filter, while an intent with no categories still matches on its action alone.
        this.intentFilter.addCategory(INTENT_CATEGORY_BT);
        this.intentFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    /**
     * @return true if ruggear platform else false
     */
    @Override
    public boolean isManufacturerMatch() {
        return PlatformTunablesHelper.tunables() instanceof Ruggear;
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
    public boolean hasEmergencyAction() {
        return true;
    }

    @Override
    public boolean hasOtherEvents() {
        return false;
    }

    @Override
    public boolean debounceEvents() {
        return false;
    }

    /**
     * Returns true only for a vendor headset event named TALK or SOS whose value is 0 or 1, after
     * calling the matching listener; every other case returns false, so onReceive goes on to the
     * SOS action checks.
     */
    private boolean onReceiveBT(final Intent intent) {
        final String action = intent.getAction();
        Debugger.i(TAG, "BT Broadcast received: " + action);
        if (!BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action)) {
            return false;
        }

        Object[] eventObject = null;
        String eventName = null;
        if (intent.getExtras() != null) {
            // The event arguments arrive as an Object array whose first element is the event name
            // and whose second is the key value.
            eventObject = (Object[]) intent.getExtras().get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
        }
        if (eventObject != null && eventObject.length > 0 && eventObject[0] instanceof String) {
            eventName = (String) eventObject[0];
        }
        Debugger.i(TAG, "BT Broadcast received: eventName: " + eventName);
        if (eventName == null) {
            return false;
        }
        if (eventName.equals(TALK_STRING_BT)) {
            // a value of 1 means key down, 0 means key up
            Integer eventValue = 0;
            // With no second argument the value stays 0, so a bare event counts as a release; for
            // example arguments {"TALK", 1} call onPress and {"SOS"} calls onRelease.
            if (eventObject.length > 1) {
                eventValue = (Integer) eventObject[1];
            }
            Debugger.i(TAG, "BT PTT Broadcast received: eventName: " + eventValue);
            if (eventValue == 0x01) {
                pttListener.onPress();
            } else if (eventValue == 0x00) {
                pttListener.onRelease();
            } else {
                return false;
            }
            return true;
        }
        if (eventName.equals(SOS_STRING_BT)) {
            Integer eventValue = 0;
            if (eventObject.length > 1) {
                eventValue = (Integer) eventObject[1];
            }
            Debugger.i(TAG, "BT SOS Broadcast received: eventName: " + eventValue);
            // a value of 1 means key down, 0 means key up
            if (eventValue == 0x01) {
                emergencyListener.onPress();
            } else if (eventValue == 0x00) {
                emergencyListener.onRelease();
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Debugger.i(TAG, "Broadcast received: " + intent.getAction());
        if (onReceiveBT(intent)) {
            return;
        }

        // Only the SOS actions remain to be handled, and they go through emergencyActionListener,
        // so without it nothing more happens.
        if (emergencyActionListener == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals(INTENT_ACTION_SOS_KEY) ||
            action.equals(INTENT_ACTION_SOS_KEY_RG720)) {
            ((ButtonReceiverRegistry) ((DpadActionListener) emergencyActionListener).owner).service.callManager.handleEmergencyAction();
        }
    }
}
