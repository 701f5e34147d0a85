/*
 * Turns four channel-key broadcasts into channel selections 1 to 4. The constructor builds the
 * intent filter that getIntentFilter hands out. When a broadcast arrives, onReceive maps its
 * action to a number and calls selectChannel on the listener stored by registerChannelKeyListener.
 * isManufacturerMatch ties the receiver to the process-wide tunables being TeloM5. Until a
 * listener is registered, matching broadcasts are only logged.
 */
package com.milalia.eptt.android.common.telo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.TeloM5;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.ChannelSelector;

import app.privaren.ChannelKeyReceiverBase;
import app.privaren.ChannelKeySource;

public class TeloM5ChannelKeyReceiver extends ChannelKeyReceiverBase {
    private static final String TAG = "T5CKR";

    /**
     * These four strings are both the filter's actions and the switch labels in onReceive, so a
     * changed action string must stay identical in both places.
     */
    private static final String CHANNEL_1 = "android.intent.action.P1.up";
    private static final String CHANNEL_2 = "android.intent.action.P2.up";
    private static final String CHANNEL_3 = "android.intent.action.P3.up";
    private static final String CHANNEL_4 = "android.intent.action.P4.up";

    public static final String LOGIC_PACKAGENAME = "com.logicwireless.eptt.android";

    /**
     * Set only by registerChannelKeyListener; while it is null, onReceive logs the action and does
     * nothing else.
     */
    private ChannelKeySource.ChannelKeyListener channelKeyListener = null;
    private final IntentFilter intentFilter = new IntentFilter();

    public TeloM5ChannelKeyReceiver() {
        this.intentFilter.addAction(CHANNEL_1);
        this.intentFilter.addAction(CHANNEL_2);
        this.intentFilter.addAction(CHANNEL_3);
        this.intentFilter.addAction(CHANNEL_4);

        // 1000 is the top of the range Android allows for filter priority, so for ordered
        // broadcasts of these actions this receiver ranks ahead of lower-priority ones.
        this.intentFilter.setPriority(1000);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Debugger.i(TAG, "onReceive: a=" + String.valueOf(action));

        // A null action or a missing listener skips dispatch entirely.
        if (action != null && channelKeyListener != null) {
            switch (action) {
                // Each case casts the listener to ChannelSelector.ChannelSelectorCallback, so a
                // registered listener must implement that interface or a ClassCastException is
                // thrown here.
                case CHANNEL_1:
                    ((ChannelSelector.ChannelSelectorCallback)channelKeyListener).selectChannel(this, 1);
                    break;

                case CHANNEL_2:
                    ((ChannelSelector.ChannelSelectorCallback)channelKeyListener).selectChannel(this, 2);
                    break;

                case CHANNEL_3:
                    ((ChannelSelector.ChannelSelectorCallback)channelKeyListener).selectChannel(this, 3);
                    break;

                case CHANNEL_4:
                    ((ChannelSelector.ChannelSelectorCallback)channelKeyListener).selectChannel(this, 4);
                    break;

                // Any other action is ignored.
                default:
                    break;
            }
        }
    }

    @Override
    public int getChannel() {
        // Always -1; the channel number reaches callers only through selectChannel in onReceive.
        return -1;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isInfinite() {
        return false;
    }

    @Override
    public boolean isSequential() {
        return false;
    }

    @Override
    public boolean isManufacturerMatch() {
        // Calls PlatformTunablesHelper.tunables(), so the first call may run device detection;
        // true for TeloM5 or any subclass of it.
        return PlatformTunablesHelper.tunables() instanceof TeloM5;
    }

    @Override
    public void registerChannelKeyListener(ChannelKeySource.ChannelKeyListener channelKeyListener) {
        // Replaces any earlier listener; passing null stops dispatch.
        this.channelKeyListener = channelKeyListener;
    }
}
