/*
 * Base broadcast receiver that holds one SensorListener, replaced by each registerListener call.
 * Subclasses define the intent filter and manufacturer check.
 */
package app.privaren;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public abstract class SensorReceiverBase extends BroadcastReceiver {

    public SensorListener listener = null;

    public abstract IntentFilter getIntentFilter();

    public abstract boolean isManufacturerMatch();

    public void registerListener(final SensorListener listener) {
        this.listener = listener;
    }
}
