package com.milalia.eptt.android.domain.channels;

import android.Manifest;

import app.audio3.CallInfo;

import com.milalia.eptt.android.PttAppMain;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Channel RX, on an account with the channels feature (FK_SHOW_CHANNELS): the app's channel list use case shows the
 * group's channel receiving; a group call on it is scanned into the RX queue and selected for RX;
 * the RX button blocks the channel at the server, and the channel then shows RX disabled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class ChannelRxTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void rxChannelIsScannedThenBlocked() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        rc = new RunningCore();
        // the administrator turns the channels feature on (after the first list sync, which a
        // configuration update would cut short): the server tells the client to fetch its configuration
        RunningCore.await(() -> rc.core.groups != null);
        rc.server.setFeatureKey(rc.alice, 23, true);
        ChannelListUseCase channels = ((PttAppMain) RuntimeEnvironment.getApplication()).channelCoreUseCase.channelListUseCase;
        // the configuration update ends with alice registering again; the call below reaches her after it
        RunningCore.await(() -> rx(channels) == ESChatChannel.RxState.ENABLED && rc.core.isConnected());
        CoreServiceManager bob = rc.startClient("CODEB2");
        RunningCore.await(() -> bob.coreSession.listCache.groups != null);

        bob.callManager.requestGroupCall(0, bob.coreSession.listCache.groups.getEntryByGid(rc.group));
        RunningCore.await(() -> bob.callManager.hasActiveCalls() && bob.callManager.getActiveCalls()[0].getCallState() == 3);
        RunningCore.awaitClockRunning(() -> {
            CallInfo head = channels.getRxPriorityManager().getRxQueue().peek();
            // (the queue is re-sorted by taking a call out and putting it back: read its best channel once)
            ESChatChannel best = channels.getRxPriorityManager().bestRxChannel();
            return head != null && head.isActiveCall() && best != null && best.entry.id == rc.group;
        });

        channels.transitionRxState(rc.group);
        // blocked at the server: the group list it sends next marks the group blocked (a new channel
        // object starts RX disabled before it takes its state)
        RunningCore.await(() -> {
            ESChatChannel blocked = channels.getChannelMap().get(rc.group);
            return blocked != null && blocked.rx == ESChatChannel.RxState.DISABLED && blocked.entry.blocked;
        });
    }

    private ESChatChannel.RxState rx(ChannelListUseCase channels) {
        ESChatChannel channel = channels.getChannelMap().get(rc.group);
        return channel == null ? null : channel.rx;
    }
}
