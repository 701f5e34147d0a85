/*
 * Base broadcast receiver for channel keys. It stores one ChannelKeyListener, replaced on each
 * registration, and leaves the filter and the other source queries to subclasses.
 */
package app.privaren;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public abstract class ChannelKeyReceiverBase extends BroadcastReceiver implements ChannelKeySource {

    public ChannelKeyListener channelKeyListener = null;

    public abstract IntentFilter getIntentFilter();

    @Override
    public void registerChannelKeyListener(final ChannelKeyListener callback) {
        this.channelKeyListener = callback;
    }
}
