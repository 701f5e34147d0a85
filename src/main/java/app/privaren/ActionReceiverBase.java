/*
 * Base broadcast receiver that pairs a subclass's intent filter and manufacturer check with one
 * ActionListener. Each registerListener call replaces the earlier listener rather than adding
 * another.
 */
package app.privaren;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public abstract class ActionReceiverBase extends BroadcastReceiver {

    public ActionListener listener = null;

    public abstract IntentFilter getIntentFilter();

    public abstract boolean isManufacturerMatch();

    public void registerListener(final ActionListener listener) {
        this.listener = listener;
    }
}
