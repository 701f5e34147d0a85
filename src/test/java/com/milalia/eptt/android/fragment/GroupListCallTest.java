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

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.RecentsAdapter;
import app.launcher.LauncherActivity;
import app.listmanagement.CreatePersonalGroupTask;
import app.privaren.AbstractCallEntry;
import call.originate.ContactSelectionCallTest;

import com.milalia.eptt.android.pttbutton.CallFloorState;
import com.milalia.eptt.android.pttbutton.PttButtonUiState;
import com.milalia.eptt.android.pttbutton.PttButtonUseCase;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.jcommon.recording.RecordedCallPlayerInterface;
import com.syscom.eptt.android.R;

import dpad.DpadChannelsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * On the phone screens: the group "dispatch" picked in the group list and the
 * PTT button held start a group call in which alice talks (recorded: her account has call
 * recording, feature int 6) under the group's name; once three such calls end (alice talks twice
 * in the second; the third is on her own group "crew") the recents page lists them as group calls
 * (type 1), named as the group list names them; after a
 * conversation was opened from the contacts
 * page and closed, the playback item of the second row's context menu opens the playback screen
 * listing that call's two talk bursts, a tapped burst plays, and BACK returns to the recents page.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListCallTest {
    @Test
    public void groupCallFromTheGroupListShowsInRecentsAndPlaysBack() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try (RunningCore rc = new RunningCore(r -> r.server.setFeatureKeyInt(r.alice, 6, 24))) {
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            TabFragment tabs = (TabFragment) container(controller.get());
            CoreServiceManager core = rc.core;
            PttButtonUseCase button = tabs.getPttButtonUsecase();
            View ptt = tabs.tabBinder.btnPtt;
            // alice's own group "crew", made as Create group makes it: the server names it "crew@alice"
            core.coreSession.listManager.requestFactory.post(new CreatePersonalGroupTask(core.coreSession.listManager, new ContactList.Entry[0], "crew"));
            for (int call = 0; call < 3; call++) {
                String group = call == 2 ? "crew" : "dispatch";
                GroupListFragment groups = open(tabs, GroupListFragment.class);
                groupRow(groups, group).itemView.performClick();
                for (int burst = 0; burst < (call == 1 ? 2 : 1); burst++) {
                    ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                    RunningCore.awaitClockRunning(() -> core.callManager.hasActiveCalls()
                            && group.equals(core.callManager.getActiveCalls()[0].getGroupEntry().getName())
                            && button.getUiState(button.getCallFloorState().getValue()) == PttButtonUiState.FLOOR_GRANTED);
                    // alice talks until her recorded burst holds the 5 frames the recording keeps
                    RunningCore.await(() -> RunningCore.recorded(core) >= RecordedCallPlayerInterface.MIN_BURST_LEN);
                    ptt.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 0, 0, 0));
                    // the floor released and the burst closed
                    RunningCore.awaitClockRunning(() -> button.getCallFloorState().getValue() instanceof CallFloorState.Idle
                            && RunningCore.recorded(core) == 0);
                }
                // as the in-call screen's end does
                core.callManager.getActiveCalls()[0].setMode(2);
                await(() -> !core.callManager.hasActiveCalls());
            }

            RecentsListFragment recents = open(tabs, RecentsListFragment.class);
            RecyclerView calls = recents.binding.rvRecentList;
            await(() -> recents.viewAdapter.entries.size() == 3 && calls.getChildCount() == 3);
            for (int i = 0; i < 3; i++) {
                AbstractCallEntry entry = recents.viewAdapter.entries.get(i).entry;
                // the newest row, the call on crew: its stored full name reads as the group list names it
                assertEquals(i == 0 ? "crew@alice" : "dispatch", entry.groupName);
                assertEquals(1, entry.callType);
                assertEquals(i == 0 ? "crew" : "dispatch", ((RecentsAdapter.RecentViewHolder) calls.findViewHolderForAdapterPosition(i)).binding.callTypeView.getText().toString());
            }
            // a conversation opened from bob's contact row and closed by BACK
            ContactListFragment contacts = open(tabs, ContactListFragment.class);
            RecyclerView people = contacts.binding.itemList;
            await(() -> people.findViewHolderForAdapterPosition(ContactSelectionCallTest.row(contacts, "bob")) != null);
            DpadChannelsTest.contextMenuItem(people.findViewHolderForAdapterPosition(ContactSelectionCallTest.row(contacts, "bob")).itemView, R.id.send_message);
            await(() -> container(controller.get()) instanceof MessageComposeFragment && isShown(container(controller.get())));
            controller.get().getOnBackPressedDispatcher().onBackPressed();
            await(() -> container(controller.get()) == tabs && isShown(tabs));
            // the tabs' return to the conversation's page is posted
            ShadowLooper.idleMainLooper();

            RecentsListFragment back = open(tabs, RecentsListFragment.class);
            RecyclerView rows = back.binding.rvRecentList;
            await(() -> rows.getChildCount() == 3);
            // the second row's context menu (long press): its playback item opens that call, the
            // one with two bursts
            DpadChannelsTest.contextMenuItem(rows.findViewHolderForAdapterPosition(1).itemView, R.id.playback);
            await(() -> container(controller.get()) instanceof PlayBackFragment && isShown(container(controller.get())));
            PlayBackFragment playback = (PlayBackFragment) container(controller.get());
            RecyclerView bursts = playback.binding.contactsList;
            await(() -> bursts.getChildCount() == 2);
            // a tapped burst plays: its row shows as the playing one, with its progress bar
            bursts.getChildAt(0).performClick();
            RunningCore.awaitClockRunning(() -> bursts.getChildAt(0).isActivated()
                    && bursts.getChildAt(0).findViewById(R.id.burstProgressBar).getVisibility() == View.VISIBLE);

            controller.get().getOnBackPressedDispatcher().onBackPressed();
            await(() -> container(controller.get()) == tabs && recentsShown(tabs));
            controller.pause().stop().destroy();
        }
    }

    /** The pager's current page is the recents page, resumed with its view. */
    private static boolean recentsShown(TabFragment tabs) {
        return isShown(tabs) && tabs.getViewPagerAdapter().currentFragments().get(tabs.tabBinder.viewPager2.getCurrentItem()) instanceof RecentsListFragment
                && isShown(tabs.getViewPagerAdapter().currentFragments().get(tabs.tabBinder.viewPager2.getCurrentItem()));
    }
}
