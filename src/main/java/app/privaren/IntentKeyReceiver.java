/*
 * Receives the PTT and SOS down and up broadcasts, logs each one with its full intent, and
 * forwards a down action as onPress and an up action as onRelease to the PTT or emergency
 * listener. getIntentFilter hands out the filter holding these four actions for registration. The
 * capability methods report a PTT button and an emergency button, but no emergency action, no
 * other events and no debouncing.
 */
package app.privaren;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.jcommon.Debugger;

public final class IntentKeyReceiver extends ButtonEventReceiver {

    public final IntentFilter intentFilter = new IntentFilter();

    {
        // Filled in an instance initializer, so the filter already holds all four actions by the
        // time getIntentFilter can be called.
        intentFilter.addAction("com.milalia.eptt.android.local.PTT.down");
        intentFilter.addAction("com.milalia.eptt.android.local.PTT.up");
        intentFilter.addAction("com.milalia.eptt.android.local.SOS.down");
        intentFilter.addAction("com.milalia.eptt.android.local.SOS.up");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Debugger.i("IBR", "Broadcast recieved: " + intent.getAction());
        Debugger.i("IBR", ButtonEventReceiver.intentToString(intent));

        String action = intent.getAction();
        // A null action is ignored. Matching is case-insensitive, and a listener that is still
        // null simply drops the event.
        if (action != null) {
            if (action.equalsIgnoreCase("com.milalia.eptt.android.local.PTT.down")) {
                if (pttListener != null) {
                    pttListener.onPress();
                }
            }
            if (action.equalsIgnoreCase("com.milalia.eptt.android.local.PTT.up")) {
                if (pttListener != null) {
                    pttListener.onRelease();
                }
            }
            if (action.equalsIgnoreCase("com.milalia.eptt.android.local.SOS.down")) {
                if (emergencyListener != null) {
                    emergencyListener.onPress();
                }
            }
            if (action.equalsIgnoreCase("com.milalia.eptt.android.local.SOS.up")) {
                if (emergencyListener != null) {
                    emergencyListener.onRelease();
                }
            }
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    @Override
    public boolean debounceEvents() {
        return false;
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
}
