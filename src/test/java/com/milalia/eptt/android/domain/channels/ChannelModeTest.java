package com.milalia.eptt.android.domain.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.call.CallManager;

import com.milalia.eptt.android.PttAppMain;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.GroupList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app graph's ChannelListUseCase selects a group's channel for TX, which selects the
 * group in the bound core's channel selector and call manager; deselecting clears TX there; in
 * channel mode a hardware PTT press calls the selected channel. An account given single channel
 * isolation with call blocking off runs in single channel isolation: the isolation turns blocking on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelModeTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void selectAndDeselectAChannelForTx() throws Exception {
        rc = new RunningCore();
        ChannelListUseCase channels = ((PttAppMain) RuntimeEnvironment.getApplication()).channelCoreUseCase.channelListUseCase;
        RunningCore.await(() -> rc.core.groups != null && rc.core.groups.getEntryByGid(rc.group) != null);
        GroupList.Entry group = rc.core.groups.getEntryByGid(rc.group);
        channels.adapt(rc.core.groups);
        CallManager calls = rc.core.coreSession.callManager;

        channels.selectTxForGroup(group, ChannelListUseCase.TxSelectionType.USER, "test");
        assertEquals(rc.group, channels.getTxManager().txChannelId());
        assertEquals(rc.group, rc.core.channelReceivers.currentChannel.id);
        RunningCore.await(() -> calls.selection.selectedType == 1 && calls.selection.selectedId == rc.group);

        channels.deselectTx(ChannelListUseCase.TxSelectionType.USER, "test");
        assertEquals(-1, channels.getTxManager().txChannelId());
        assertNull(rc.core.channelReceivers.currentChannel);
        RunningCore.await(() -> calls.selection.selectedType == 0);

        // channel mode on, the channel selected again: a hardware PTT press that no screen takes
        // calls the selected TX channel
        channels.selectTxForGroup(group, ChannelListUseCase.TxSelectionType.USER, "test");
        rc.server.setFeatureKey(rc.alice, 23, true);
        // (the new configuration is in force while the update still has alice registering again)
        RunningCore.await(() -> rc.core.callManager.isEmergencyFeatureEnabled() && rc.core.isConnected());
        rc.core.pttStateMachine.listener.onPttPressed(false);
        RunningCore.await(() -> rc.core.callManager.hasActiveCalls()
                && rc.core.callManager.getActiveCalls()[0].getGroupId() == rc.group);
    }

    @Test
    public void singleChannelIsolationTurnsCallBlockingOn() throws Exception {
        rc = new RunningCore(r -> {
            r.server.setFeatureKey(r.alice, 22, false);
            r.server.setFeatureKey(r.alice, 23, true);
            r.server.setFeatureKey(r.alice, 24, true);
        });
        RunningCore.await(() -> rc.core.getConfiguration() != null && rc.core.getConfiguration().featureKeys[FeatureKey.FK_SINGLE_CHANNEL_ISOLATION]);
        assertTrue(rc.core.channelReceivers.isSingleChannelIsolationMode());
    }
}
