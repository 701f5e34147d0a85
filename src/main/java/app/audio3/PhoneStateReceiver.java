/*
 * Maps call-state broadcasts onto the inherited listener: off-hook calls onHold, ringing calls
 * onPress and idle calls onRelease. The state comes from TelephonyManager, or from the intent's
 * state extra when that service is unavailable. A callback fires only when the state differs from
 * the last one seen, so repeated broadcasts of one state are delivered once.
 */
package app.audio3;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import app.layout.AppUtils;
import app.privaren.HardwareKeyReceiver;

import com.milalia.eptt.jcommon.Debugger;

public final class PhoneStateReceiver extends HardwareKeyReceiver {

    /**
     * IDLE minus one matches no real call state, so the first state resolved from the system or a
     * known extra always fires a callback.
     */
    public int lastCallState = TelephonyManager.CALL_STATE_IDLE - 1;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;

        if (action != null) {

            if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                int callState = -1;
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    callState = tm.getCallState();
                }

                // callState stays -1 only when the TelephonyManager is unavailable; the state
                // extra then decides, and a missing or unknown extra keeps the last state so
                // nothing fires.
                if (callState < 0) {
                    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                        callState = TelephonyManager.CALL_STATE_OFFHOOK;
                    } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                        callState = TelephonyManager.CALL_STATE_RINGING;
                    } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                        callState = TelephonyManager.CALL_STATE_IDLE;
                    } else {
                        callState = lastCallState;
                    }
                }

                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (incomingNumber != null) {
                    Debugger.s("PSR", "incomingNumber : " + incomingNumber);
                }

                if (callState != lastCallState) {
                    AppUtils.logInt("CallStateChange: ", callState, "PSR");

                    if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        listener.onHold(); // call active
                    } else if (callState == TelephonyManager.CALL_STATE_RINGING) {
                        listener.onPress(); // call ringing
                    } else if (callState == TelephonyManager.CALL_STATE_IDLE) {
                        listener.onRelease(); // no call
                    }

                    // Updated only on a change, after the callback, so a later broadcast with this
                    // state is ignored.
                    lastCallState = callState;
                }
            }
        }
    }

    @Override
    public final IntentFilter getIntentFilter() {
        // Subscribes only to phone state changes, matching the single action handled in onReceive.
        return new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }
}
