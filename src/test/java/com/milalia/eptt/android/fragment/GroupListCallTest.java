package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.isShown;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.open;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.groupRow;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;


import app.launcher.LauncherActivity;
import app.privaren.AbstractCallEntry;

import com.milalia.eptt.android.pttbutton.CallFloorState;
import com.milalia.eptt.android.pttbutton.PttButtonUiState;
import com.milalia.eptt.android.pttbutton.PttButtonUseCase;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.jcommon.recording.RecordedCallPlayerInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * B.8, F.29 and F.30 on the phone screens: the group "dispatch" picked in the group list and the
 * PTT button held start a group call in which alice talks (recorded: her account has call
 * recording, feature int 6) under the group's name; once the call ends the recents page lists it
 * as a group call (type 1) on "dispatch", and its playback opens the playback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListCallTest {
    @Test
    public void groupCallFromTheGroupListShowsInRecentsAndPlaysBack() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try (RunningCore rc = new RunningCore(r -> r.server.setFeatureKeyInt(r.alice, 6, 24))) {
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            TabFragment tabs = (TabFragment) container(controller.get());
            GroupListFragment groups = open(tabs, GroupListFragment.class);
            groupRow(groups, "dispatch").itemView.performClick();

            CoreServiceManager core = rc.core;
            PttButtonUseCase button = tabs.getPttButtonUsecase();
            View ptt = tabs.tabBinder.btnPtt;
            ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            RunningCore.awaitClockRunning(() -> core.callManager.hasActiveCalls()
                    && "dispatch".equals(core.callManager.getActiveCalls()[0].getGroupEntry().name)
                    && "dispatch".equals(core.callManager.getActiveCalls()[0].getTitle())
                    && button.getUiState(button.getCallFloorState().getValue()) == PttButtonUiState.FLOOR_GRANTED);
            // alice talks until her recorded burst holds the 5 frames the recording keeps
            RunningCore.await(() -> RunningCore.recorded(core) >= RecordedCallPlayerInterface.MIN_BURST_LEN);
            ptt.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 0, 0, 0));
            RunningCore.awaitClockRunning(() -> button.getCallFloorState().getValue() instanceof CallFloorState.Idle);
            // as the in-call screen's end does
            core.callManager.getActiveCalls()[0].setMode(2);
            await(() -> !core.callManager.hasActiveCalls());

            RecentsListFragment recents = open(tabs, RecentsListFragment.class);
            await(() -> recents.viewAdapter.entries.size() == 1);
            AbstractCallEntry entry = recents.viewAdapter.entries.get(0).entry;
            assertEquals("dispatch", entry.groupName);
            assertEquals(1, entry.callType);
            // the recents context menu's playback item
            recents.onPlayback(recents.viewAdapter.entries.get(0).entry);
            await(() -> container(controller.get()) instanceof PlayBackFragment && isShown(container(controller.get())));
            controller.pause().stop().destroy();
        }
    }
}
