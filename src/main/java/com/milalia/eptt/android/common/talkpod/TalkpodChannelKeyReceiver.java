/*
 * Turns channel-key broadcasts into previous and next channel selection for one registered
 * listener. The filter holds only the channel key action. onReceive reads the keycode extra and
 * calls selectPrevious for 1 and selectNext for 2 on the listener, which must be a
 * ChannelSelector.ChannelSelectorCallback. Selection is relative, so no absolute channel is
 * reported.
 */
package com.milalia.eptt.android.common.talkpod;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Talkpod;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.ChannelSelector;

import app.privaren.ChannelKeyReceiverBase;
import app.privaren.ChannelKeySource;

import app.layout.AppUtils;

public class TalkpodChannelKeyReceiver extends ChannelKeyReceiverBase {
    private static final String ACTION_CHANNEL_SELECT = "android.intent.action.channelKey";
    private static final String KEYCODE = "keycode";
    private static final String TAG = "TCS";

    /**
     * Stays null until registerChannelKeyListener is called, and broadcasts that arrive before
     * then are dropped; a second registration replaces the first.
     */
    private ChannelKeySource.ChannelKeyListener channelKeyListener = null;
    private final IntentFilter intentFilter;

    public TalkpodChannelKeyReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CHANNEL_SELECT);
        // Priority 1000 places this receiver ahead of lower-priority receivers for ordered
        // broadcasts.
        intentFilter.setPriority(1000);
    }

    @Override
    public void registerChannelKeyListener(ChannelKeySource.ChannelKeyListener listener) {
        channelKeyListener = listener;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isManufacturerMatch() {
        return PlatformTunablesHelper.tunables() instanceof Talkpod;
    }

    @Override
    public int getChannel() {
        // Returns -1 because the key only steps between channels and carries no channel number.
        return -1;
    }

    @Override
    public boolean isSequential() {
        return true;
    }

    @Override
    public boolean isInfinite() {
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is logged before any filtering, so unmatched or null actions still appear in
        // the log.
        Debugger.i(TAG, AppUtils.newStringBuilder("Broadcast received: ").append(intent.getAction()).toString());
        String a = intent.getAction();
        if (a != null && a.equals(ACTION_CHANNEL_SELECT)) {
            if (channelKeyListener != null) {
                // A missing extra gives -1, and like any value other than 1 or 2 it matches no
                // case, so no selection is made.
                int keyCode = intent.getIntExtra(KEYCODE, -1);
                switch (keyCode) {
                    case 1:
                        ((ChannelSelector.ChannelSelectorCallback) channelKeyListener).selectPrevious();
                        break;
                    case 2:
                        ((ChannelSelector.ChannelSelectorCallback) channelKeyListener).selectNext();
                        break;
                }
            }
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

}
