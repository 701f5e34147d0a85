package com.milalia.eptt.android.service;

import android.app.Application;
import android.content.Intent;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN50;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 22: on a Talkpod handset the channel knob's broadcast reaches the vendor receiver that
 * ChannelSelector loads from the manifest's genericChannelKeyReceiver list; turning it forward
 * selects the first channel's group as the transmit channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelKnobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RunningCore run;

    @After
    public void tearDown() {
        if (run != null) run.close();
    }

    @Test
    public void talkpodKnobForwardSelectsTheGroup() throws Exception {
        PlatformTunablesHelper.setTunables(new TalkpodN50());
        run = new RunningCore();
        RunningCore.await(() -> run.core.groups != null && run.core.groups.getEntryByGid(run.group) != null);
        app.sendBroadcast(new Intent("android.intent.action.channelKey").putExtra("keycode", 2));
        RunningCore.await(() -> run.core.channelReceivers.currentChannel != null
                && run.core.channelReceivers.currentChannel.id == run.group);
    }
}
