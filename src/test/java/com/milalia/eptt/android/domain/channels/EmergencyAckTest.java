package com.milalia.eptt.android.domain.channels;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import app.audio3.CallInfo;

import com.milalia.eptt.android.PttAppMain;
import com.milalia.eptt.android.common.EmergencyMode;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Emergency acknowledge: bob's emergency call reaches alice's channel "dispatch" as an emergency she
 * receives, and turns RX back on for the channel she had blocked; holding the channel's RX button (the touch listener the channel list gives the row)
 * acknowledges it, which takes alice's client out of emergency mode while the call goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class EmergencyAckTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void holdingRxOnTheEmergencyChannelAcknowledgesIt() throws Exception {
        rc = new RunningCore(r -> r.server.setEmergencyGroup(r.bob, r.group, false));
        // (later than the first list sync, which a configuration update would cut short)
        RunningCore.await(() -> rc.core.groups != null);
        rc.server.setFeatureKey(rc.alice, 23, true);
        ChannelListUseCase channels = ((PttAppMain) RuntimeEnvironment.getApplication()).channelCoreUseCase.channelListUseCase;
        RunningCore.await(() -> channels.getChannelMap().get(rc.group) != null);
        // alice has blocked the channel (RX button): the emergency turns its RX back on. The block
        // goes to the server only while registered, and the configuration update ends with alice
        // registering again.
        RunningCore.await(() -> channels.getChannelMap().get(rc.group).rx == ESChatChannel.RxState.ENABLED && rc.core.isConnected());
        channels.transitionRxState(rc.group);
        // (a new channel object starts RX disabled before it takes its state: the server's list marks the entry blocked)
        RunningCore.await(() -> {
            ESChatChannel blocked = channels.getChannelMap().get(rc.group);
            return blocked.rx == ESChatChannel.RxState.DISABLED && blocked.entry.blocked;
        });
        CoreServiceManager bob = rc.startClient("CODEB2");
        RunningCore.await(() -> bob.callManager.emergencyEnabled && bob.callManager.hasValidEmergencyConfig());

        bob.emergencyButtonPress();
        // the unblocked group list puts a new channel object in the map, which gets its call and RX
        // state only after: each check reads the channel once and the test keeps the one it checked
        ESChatChannel[] checked = new ESChatChannel[1];
        RunningCore.awaitClockRunning(() -> (checked[0] = channels.getChannelMap().get(rc.group)).hasEmergency()
                && checked[0].call.emergencyMode == EmergencyMode.RECEIVER);
        CallInfo call = checked[0].call;
        RunningCore.await(() -> (checked[0] = channels.getChannelMap().get(rc.group)).rx == ESChatChannel.RxState.ENABLED);
        ESChatChannel channel = checked[0];

        View rxButton = new View(RuntimeEnvironment.getApplication());
        assertTrue(channels.createTouchListener(channel).onTouch(rxButton, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        RunningCore.awaitClockRunning(() -> call.emergencyMode == EmergencyMode.NONE
                && rc.core.callManager.getEmergencyMode() == EmergencyMode.NONE);
        assertTrue(call.isEmergencyActive());
    }
}
