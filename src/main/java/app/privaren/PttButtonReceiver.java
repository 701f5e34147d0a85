/*
 * Receives PTT and SOS key broadcasts and turns them into press and release calls on the PTT and
 * emergency listeners. The filter registers both upper-case and lower-case spellings of each
 * action, and onReceive compares with equalsIgnoreCase, so either spelling reaches the same
 * listener. The receiver reports both PTT and emergency buttons, asks for debouncing, and logs
 * every intent with its extras.
 */
package app.privaren;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.jcommon.Debugger;

public final class PttButtonReceiver extends ButtonEventReceiver {
    public final IntentFilter intentFilter = new IntentFilter();

    {
        // Example: android.intent.action.ptt.down matches the PTT.down branch through
        // equalsIgnoreCase and calls pttListener.onPress.
        intentFilter.addAction("android.intent.action.PTT.down");
        intentFilter.addAction("android.intent.action.PTT.up");
        intentFilter.addAction("android.intent.action.SOS.down");
        intentFilter.addAction("android.intent.action.SOS.up");
        intentFilter.addAction("android.intent.action.ptt.down");
        intentFilter.addAction("android.intent.action.ptt.up");
        intentFilter.addAction("android.intent.action.sos.down");
        intentFilter.addAction("android.intent.action.sos.up");
    }

    @Override
    public boolean hasPttButton() {
        return true;
    }

    @Override
    public boolean hasEmergencyButton() {
        return true;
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
    public boolean isManufacturerMatch() {
        return true;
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
    public void onReceive(final Context context, final Intent intent) {
        Debugger.i("GPBR", "Broadcast recieved: " + intent.getAction());
        // Logs the full extras of every broadcast, including actions that are then ignored.
        Debugger.i("GPBR", intentToString(intent));

        // PTT events go to the PTT listener and SOS events to the emergency listener, each only
        // when that listener is set.
        if (pttListener != null || emergencyListener != null) {
            final String action = intent.getAction();
            if (action != null) {
                // Only the first matching branch runs. A PTT action with no PTT listener falls
                // through the remaining branches without effect.
                if (action.equalsIgnoreCase("android.intent.action.PTT.down")
                        && pttListener != null) {
                    pttListener.onPress();
                } else if (action.equalsIgnoreCase("android.intent.action.PTT.up")
                        && pttListener != null) {
                    pttListener.onRelease();
                } else if (action.equalsIgnoreCase("android.intent.action.SOS.down")
                        && emergencyListener != null) {
                    emergencyListener.onPress();
                } else if (action.equalsIgnoreCase("android.intent.action.SOS.up")
                        && emergencyListener != null) {
                    emergencyListener.onRelease();
                }
            }
        }
    }
}
