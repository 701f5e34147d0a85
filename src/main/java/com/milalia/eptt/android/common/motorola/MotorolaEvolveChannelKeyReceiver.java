/*
 * Turns the device's previous and next channel-key broadcasts into selectPrevious and selectNext
 * calls on the listener given to registerChannelKeyListener. The constructor adds both actions to
 * the IntentFilter that getIntentFilter returns. Only the key-down value of the extra causes a
 * step; key-up broadcasts are ignored. The source reports isInfinite, isSequential and isAvailable
 * as true, and getChannel always returns -1.
 */
package com.milalia.eptt.android.common.motorola;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.MotorolaEvolve;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.ChannelSelector;

import app.privaren.ChannelKeyReceiverBase;
import app.privaren.ChannelKeySource;

/**
 * Motorola Evolve channel key receiver.
 */
public class MotorolaEvolveChannelKeyReceiver extends ChannelKeyReceiverBase {
    private static final String TAG = "MECKR";
    private static final int ACTION_UP = 0;
    private static final int ACTION_DOWN = 1;
    private static final String CHANNEL_DOWN = "com.motorolasolutions.intent.action.ACTION_BUTTON_PREVIOUS";
    private static final String CHANNEL_UP = "com.motorolasolutions.intent.action.ACTION_BUTTON_NEXT";
    private static final String CHANNEL_KEY = "com.motorolasolutions.intent.extra.CHNL_KEY";
    /**
     * Stays null until registerChannelKeyListener is called, and until then every broadcast is
     * dropped; registering null again turns handling off.
     */
    private ChannelKeySource.ChannelKeyListener channelKeyListener = null;
    private final IntentFilter intentFilter = new IntentFilter();

    @Override
    public boolean isManufacturerMatch() {
        return PlatformTunablesHelper.tunables() instanceof MotorolaEvolve;
    }

    public MotorolaEvolveChannelKeyReceiver() {
        intentFilter.addAction(CHANNEL_UP);
        intentFilter.addAction(CHANNEL_DOWN);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        Debugger.i(TAG, "onReceive: a=" + action);

        if (action == null || channelKeyListener == null) {
            return;
        }

        // A missing extra reads as -1, which is not ACTION_DOWN, so nothing is selected; a value
        // of 0 is ignored too, so a down then up pair for one key steps the channel once.
        int key = intent.getIntExtra(CHANNEL_KEY, -1);

        // The listener is cast to ChannelSelector.ChannelSelectorCallback, so a registered
        // listener must also implement that interface for a step to be delivered.
        if (action.equals(CHANNEL_DOWN) && key == ACTION_DOWN) {
            ((ChannelSelector.ChannelSelectorCallback) channelKeyListener).selectPrevious();
        } else if (action.equals(CHANNEL_UP) && key == ACTION_DOWN) {
            ((ChannelSelector.ChannelSelectorCallback) channelKeyListener).selectNext();
        }
    }

    /**
     * IntentFilter used to register with system for the intent this receiver expects to receive.
     */
    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    @Override
    public boolean isInfinite() {
        return true;
    }

    @Override
    public boolean isSequential() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * @return always -1, the current channel is not known to this receiver
     */
    @Override
    public int getChannel() {
        return -1;
    }

    /**
     * Register a listener to get notified on hardware key pressed events
     */
    @Override
    public void registerChannelKeyListener(ChannelKeySource.ChannelKeyListener listener) {
        channelKeyListener = listener;
    }
}
