/*
 * Maps two channel key broadcasts on Telo580 and Telo580P platforms to stepping through channels.
 * The filter lists the up and down actions. onReceive calls selectPrevious for channel up and
 * selectNext for channel down on the registered listener, cast to
 * ChannelSelector.ChannelSelectorCallback. Selection is relative, so getChannel has no channel
 * number to give.
 */
package com.milalia.eptt.android.common.telo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Telo580;
import com.milalia.eptt.android.common.tunable.platforms.Telo580P;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.ChannelSelector;

import app.privaren.ChannelKeyReceiverBase;
import app.privaren.ChannelKeySource;

public class Telo580ChannelKeyReceiver extends ChannelKeyReceiverBase {
    private static final String CHANNEL_UP = "android.intent.action.CHANNELUP.up";
    private static final String CHANNEL_DOWN = "android.intent.action.CHANNELDOWN.up";

    private static final String TAG = "TCKR";

    /**
     * Stays null until registerChannelKeyListener is called; a later registration replaces it.
     */
    private ChannelKeySource.ChannelKeyListener channelKeyListener = null;
    private final IntentFilter intentFilter;

    public Telo580ChannelKeyReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(CHANNEL_UP);
        intentFilter.addAction(CHANNEL_DOWN);
        // Priority 1000 places this receiver ahead of lower-priority receivers for ordered
        // broadcasts.
        intentFilter.setPriority(1000);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isManufacturerMatch() {
        PlatformTunables tunables = PlatformTunablesHelper.tunables();
        // Matches either of two tunables types, read fresh on each call.
        return tunables instanceof Telo580 || tunables instanceof Telo580P;
    }

    @Override
    public int getChannel() {
        // Returns -1 because the keys step between channels and carry no channel number.
        return -1;
    }

    /**
     * Indicates whether this selector allows for selection of channels
     * in a sequential manner, i.e. next and previous channels.
     */
    @Override
    public boolean isSequential() {
        return true;
    }

    /**
     * Indicates whether this selector is capable of infinite traversal
     * forward and back through the channels.
     */
    @Override
    public boolean isInfinite() {
        return true;
    }

    @Override
    public void registerChannelKeyListener(ChannelKeySource.ChannelKeyListener listener) {
        channelKeyListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String a = intent.getAction();
        // Logs before the null check, so a broadcast without an action shows up as "a=null".
        Debugger.i(TAG, "onReceive: a=" + a);
        if (a != null) {
            // With no listener registered, every broadcast is only logged.
            if (channelKeyListener != null) {
                // Down goes to the next channel and up to the previous one, and any other action
                // is ignored; for example, two CHANNEL_DOWN broadcasts call selectNext twice.
                if (a.equals(CHANNEL_DOWN))
                    ((ChannelSelector.ChannelSelectorCallback) channelKeyListener).selectNext();
                else if (a.equals(CHANNEL_UP))
                    ((ChannelSelector.ChannelSelectorCallback) channelKeyListener).selectPrevious();
            }
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

}
