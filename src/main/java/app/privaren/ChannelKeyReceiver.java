/*
 * Listens for channel next, previous and select broadcasts and forwards each one to the registered
 * channel listener. Every such broadcast also marks the source available and sets its mode. Next
 * and previous make it infinite, and select makes it sequential, so isInfinite and isSequential
 * follow the last broadcast seen. Before any broadcast, availability depends on whether the
 * platform tunables are the SiyataSD7 set, and the mode starts as infinite.
 */
package app.privaren;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.audio3.ChannelSelector;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.SiyataSD7;
import com.milalia.eptt.jcommon.Debugger;

/**
 * Turns CHANNEL next, prev and select broadcasts into ChannelSelector.ChannelSelectorCallback calls on the
 * registered listener.
 */
public final class ChannelKeyReceiver extends ChannelKeyReceiverBase {
    public final IntentFilter intentFilter = new IntentFilter();

    /**
     * Holds the listener set by this class's override of registerChannelKeyListener. The inherited
     * channelKeyListener field is neither set nor read here.
     */
    public ChannelKeyListener listener = null;

    public boolean infinite = true;
    public boolean available;

    {
        intentFilter.addAction("android.intent.action.CHANNEL.next");
        intentFilter.addAction("android.intent.action.CHANNEL.prev");
        intentFilter.addAction("android.intent.action.CHANNEL.select");
        available = PlatformTunablesHelper.tunables() instanceof SiyataSD7;
    }

    @Override
    public boolean isManufacturerMatch() {
        return true;
    }

    /**
     * Always returns -1. A selected channel reaches the listener only through selectChannel.
     */
    @Override
    public int getChannel() {
        return -1;
    }

    @Override
    public boolean isInfinite() {
        return infinite;
    }

    @Override
    public boolean isSequential() {
        return !infinite;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // When getAction is null the switch is skipped and the availability and mode flags keep
        // their values.
        Debugger.i("ECKR", "Broadcast received: " + intent.getAction());

        final String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "android.intent.action.CHANNEL.next":
                    available = true;
                    infinite = true;
                    // The listener must be a ChannelSelector.ChannelSelectorCallback; any other
                    // ChannelKeyListener fails the cast with ClassCastException.
                    if (listener != null) {
                        ((ChannelSelector.ChannelSelectorCallback) listener).selectNext();
                    }
                    break;
                case "android.intent.action.CHANNEL.prev":
                    available = true;
                    infinite = true;
                    if (listener != null) {
                        ((ChannelSelector.ChannelSelectorCallback) listener).selectPrevious();
                    }
                    break;
                case "android.intent.action.CHANNEL.select":
                    available = true;
                    infinite = false;
                    // A select intent without the channel extra reads -1 and is ignored, while
                    // channel 0 and above is forwarded. Example: an extra of 3 calls
                    // selectChannel(this, 3).
                    final int channel = intent.getIntExtra("android.intent.extra.CHANNEL_NUMBER", -1);
                    if (channel >= 0 && listener != null) {
                        ((ChannelSelector.ChannelSelectorCallback) listener).selectChannel(this, channel);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void registerChannelKeyListener(final ChannelKeyListener callback) {
        this.listener = callback;
    }
}
