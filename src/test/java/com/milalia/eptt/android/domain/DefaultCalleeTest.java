package com.milalia.eptt.android.domain;

import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.fragment.ContactListFragment;
import com.milalia.eptt.android.fragment.GroupListFragment;
import com.milalia.eptt.android.fragment.InCallScreenFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.List;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The app graph's DefaultCalleeUseCase sets the bound core's default callee, then removes it;
 * a call that ended otherwise than by the in-call screen's End call leaves that screen, and PTT on
 * the selected group then starts a new call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class DefaultCalleeTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void setAndRemoveTheDefaultCallee() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        rc = new RunningCore();
        // the use case from the app's own graph, as the contact list gets it
        ContactListFragment list = new ContactListFragment();
        ((PttApp) RuntimeEnvironment.getApplication()).androidInjector().inject(list);
        DefaultCalleeUseCase callee = list.defaultCalleeUsc;
        RunningCore.await(() -> rc.core.groups != null && rc.core.groups.getEntryByGid(rc.group) != null);
        GroupList.Entry group = rc.core.groups.getEntryByGid(rc.group);
        ArrayList<List.Entry> told = new ArrayList<>();
        callee.getListeners().add(told::add);

        callee.setDefaultCallee(group);
        assertSame(group, rc.core.getDefaultCallee());
        assertSame(group, callee.getDefaultCallee());
        callee.setDefaultCallee(group);
        callee.setDefaultCallee(null);
        assertNull(rc.core.getDefaultCallee());
        assertEquals(java.util.Arrays.asList(group, null), told);

        // a call that ends otherwise than by the in-call screen's End call leaves that screen, and
        // PTT on the selected group starts the next call
        ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
        TabFragment tabs = (TabFragment) container(controller.get());
        View ptt = tabs.tabBinder.btnPtt;
        for (int call = 0; call < 2; call++) {
            // the group selected and PTT: a call to it, shown on the in-call screen
            GroupListFragment groups = TabScreensOpenTest.open(tabs, GroupListFragment.class);
            TabScreensOpenTest.groupRow(groups, "dispatch").itemView.performClick();
            ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            RunningCore.awaitClockRunning(() -> rc.core.callManager.hasActiveCalls() && rc.core.callManager.getActiveCalls()[0].getCallState() == 3);
            ptt.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
            groups.getSwipeCallBack().onSwiped(TabScreensOpenTest.groupRow(groups, "dispatch"), ItemTouchHelper.LEFT);
            RunningCore.awaitClockRunning(() -> inCallScreenShown(tabs) && !rc.core.pttStateMachine.handler.hasMessages(2));
            // the call ends otherwise than by the in-call screen's End call, and the screen goes
            rc.core.callManager.getActiveCalls()[0].setMode(2);
            RunningCore.awaitClockRunning(() -> !rc.core.callManager.hasActiveCalls() && !inCallScreenShown(tabs));
        }
        controller.pause().stop().destroy();
    }

    private static boolean inCallScreenShown(TabFragment tabs) {
        return tabs.getViewPagerAdapter().currentFragments().values().stream()
                .anyMatch(f -> f instanceof InCallScreenFragment && TabScreensOpenTest.isShown(f));
    }
}
