/*
 * Turns Telo390 forward and backward key broadcasts into next and previous channel selection. The
 * registered listener is cast to ChannelSelector.ChannelSelectorCallback. A broadcast is acted on
 * only when its pkgname extra equals this application's package name, so key events addressed to
 * other packages pass through without effect. Selection is relative, so getChannel reports -1
 * rather than a channel.
 */
package com.milalia.eptt.android.common.telo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Telo390;

import app.audio3.ChannelSelector;

import app.privaren.ChannelKeyReceiverBase;
import app.privaren.ChannelKeySource;

public class TeloChannelKeyReceiver extends ChannelKeyReceiverBase {
    private static final String ACTION_CHANNEL_SELECT_FORWARD = "com.android.action.KEYCODE_FORWARD_NEW";
    private static final String ACTION_CHANNEL_SELECT_BACKWARD = "com.android.action.KEYCODE_BACKWARD";
    /**
     * Extra holding the package a key event is addressed to.
     */
    private static final String PKGNAME = "pkgname";

    /**
     * Stays null until registerChannelKeyListener is called; a later registration replaces it.
     */
    private ChannelKeySource.ChannelKeyListener channelKeyListener = null;
    private final IntentFilter intentFilter;

    public TeloChannelKeyReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CHANNEL_SELECT_FORWARD);
        intentFilter.addAction(ACTION_CHANNEL_SELECT_BACKWARD);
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
        return PlatformTunablesHelper.tunables() instanceof Telo390;
    }

    @Override
    public int getChannel() {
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
        // Null when the extra is absent, which makes the package check below false, so the
        // broadcast is ignored.
        String p = intent.getStringExtra(PKGNAME);
        if (a != null) {
            // For example, a FORWARD_NEW broadcast with pkgname equal to this package calls
            // selectNext, while the same broadcast naming another package does nothing.
            if (context.getPackageName().equals(p)) {
                if (channelKeyListener != null) {
                    // Forward selects the next channel and backward the previous one.
                    if (a.equals(ACTION_CHANNEL_SELECT_FORWARD)) {
                        ((ChannelSelector.ChannelSelectorCallback) channelKeyListener).selectNext();
                    } else if (a.equals(ACTION_CHANNEL_SELECT_BACKWARD)) {
                        ((ChannelSelector.ChannelSelectorCallback) channelKeyListener).selectPrevious();
                    }
                }
            }
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

}
