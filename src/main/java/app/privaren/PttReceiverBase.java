/*
 * Base broadcast receiver for PTT keys that also needs a context. It stores only PTT and emergency
 * action listeners, each replaced by a new registration.
 */
package app.privaren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class PttReceiverBase extends BroadcastReceiver implements KeyEventRegistry {

    public PttListener pttListener = null;
    public OtherEventListener otherEventListener = null;
    public EmergencyActionListener emergencyActionListener = null;

    public abstract IntentFilter getIntentFilter();

    public abstract boolean isManufacturerMatch();

    public abstract void setContext(final Context context);

    @Override
    public void registerPttListener(final PttListener callback) {
        this.pttListener = callback;
    }

    /**
     * Emergency and other-event registrations are discarded, so this class never sets
     * otherEventListener and leaves it null.
     */
    @Override
    public void registerEmergencyListener(final EmergencyListener callback) { }

    @Override
    public void registerEmergencyActionListener(final EmergencyActionListener callback) {
        this.emergencyActionListener = callback;
    }

    @Override
    public void registerOtherEventListener(final OtherEventListener callback) { }
}
