package com.milalia.eptt.android.common.zebra;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;

import com.milalia.eptt.jcommon.Debugger;

import app.layout.AppUtils;
import app.privaren.HardwareKeyReceiver;

/**
 * Turns "wfc.voice.PHONE_STATE" broadcasts into listener calls, forwarding each state change once.
 */
public class ZebraPhoneStateReceiver extends HardwareKeyReceiver {
    private static final String TAG = "ZPSR";
    /**
     * Starts as "none" so that the first reported state is always forwarded.
     */
    private String lastState = "none";

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter("wfc.voice.PHONE_STATE");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Debugger.i(TAG, AppUtils.newStringBuilder("Broadcast recieved: ").append(intent.getAction()).toString());
        if (listener == null) {
            return;
        }

        BaseBundle bundle = intent.getExtras();
        if (bundle == null) return;

        String state = bundle.getString("state");
        if (state == null) return;
        String number = bundle.getString("number");

        // This ensures we don't send the same state repeatedly
        if (state.equals(lastState)) return;
        Debugger.i(TAG, "state="+state+", number="+number);

        // As PhoneStateReceiver reports them: IDLE is onRelease, CALLING and RINGING onPress,
        // ACTIVE onHold. Unknown states send nothing, but they still become lastState below.
        switch (state) {
            case "IDLE":
                listener.onRelease();
                break;
            case "CALLING":
            case "RINGING":
                listener.onPress();
                break;
            case "ACTIVE":
                listener.onHold();
                break;
        }

        // Updated only after a broadcast with a listener and extras.
        lastState = state;
    }
}
