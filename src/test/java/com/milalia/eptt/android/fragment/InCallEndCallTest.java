package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.isShown;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.open;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.groupRow;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.audio3.CallInfo;
import app.contacts.ParticipantAdapter;
import app.launcher.LauncherActivity;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.syscom.eptt.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * On the phone screens: a group call started from the group list reaches the members'
 * clients; the group's row swiped while its call runs shows the in-call screen, which lists the
 * members in the call by name (the user too, on whichever call slot the call runs), and whose
 * "end call" menu item ends the call on every side.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class InCallEndCallTest {
    @Test
    public void endCallEndsTheCallOnBothSides() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try (RunningCore rc = new RunningCore(r -> r.server.addGroup("ops", r.alice,
                r.server.addUser("dave", "Dave", "D", "CODED4"), r.server.addUser("erin", "Erin", "E", "CODEE5")))) {
            CoreServiceManager dave = rc.startClient("CODED4");
            CoreServiceManager erin = rc.startClient("CODEE5");
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            TabFragment tabs = (TabFragment) container(controller.get());

            // the call on ops lists its members in the call by name; erin's client leaves it, and
            // her row goes; End call ends it on every side
            InCallScreenFragment screen = call(rc, tabs, "ops");
            awaitRows(screen, "alice", "dave", "erin");
            // the names and the floor status line read on the screen's background
            RecyclerView list = screen.getCallViewBinding().rvInCallPart;
            for (int i = 0; i < list.getChildCount(); i++) {
                assertTrue(TextContrast.of(((ParticipantAdapter.ParticipantHolder) list.getChildViewHolder(list.getChildAt(i))).binding.statusText) >= 3.0);
            }
            assertTrue(TextContrast.of(screen.getCallViewBinding().txtCallStatus) >= 3.0);
            RunningCore.await(() -> callCount(erin) == 1);
            erin.callManager.getActiveCalls()[0].setMode(2);
            awaitRows(screen, "alice", "dave");
            shadowOf(controller.get()).clickMenuItem(R.id.options_menu_end_call);
            RunningCore.await(() -> callCount(rc.core) == 0 && callCount(dave) == 0 && callCount(erin) == 0);
            // the next calls run on later call slots: dispatch, whose bob has no client running,
            // lists alice alone; ops lists its three members again
            awaitRows(call(rc, tabs, "dispatch"), "alice");
            shadowOf(controller.get()).clickMenuItem(R.id.options_menu_end_call);
            awaitRows(call(rc, tabs, "ops"), "alice", "dave", "erin");
            shadowOf(controller.get()).clickMenuItem(R.id.options_menu_end_call);
            RunningCore.await(() -> callCount(rc.core) == 0);
            controller.pause().stop().destroy();
        }
    }

    /** The group's row tapped, PTT pressed and released, and the row swiped: the in-call screen. */
    private static InCallScreenFragment call(RunningCore rc, TabFragment tabs, String group) throws Exception {
        RunningCore.await(() -> callCount(rc.core) == 0);
        GroupListFragment groups = open(tabs, GroupListFragment.class);
        // (native graphics, touch mode: the pager still counts as its focused child a page that
        // took the window's first focus and has left, and its next layout turns back to it)
        tabs.tabBinder.viewPager2.clearFocus();
        groupRow(groups, group).itemView.performClick();
        View ptt = tabs.tabBinder.btnPtt;
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        RunningCore.awaitClockRunning(() -> callCount(rc.core) == 1);
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        groups.getSwipeCallBack().onSwiped(groupRow(groups, group), ItemTouchHelper.LEFT);
        await(() -> inCallScreen(tabs) != null && inCallScreen(tabs).getCallState() != null);
        return inCallScreen(tabs);
    }

    private static void awaitRows(InCallScreenFragment screen, String... names) throws InterruptedException {
        await(() -> rows(screen).equals(Arrays.asList(names)));
    }

    /** The names on the in-call screen's participant rows, sorted. */
    private static List<String> rows(InCallScreenFragment screen) {
        List<String> names = new ArrayList<>();
        RecyclerView list = screen.getCallViewBinding().rvInCallPart;
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((ParticipantAdapter.ParticipantHolder) list.getChildViewHolder(list.getChildAt(i))).binding.statusText.getText().toString());
        }
        names.sort(null);
        return names;
    }

    /** The in-call screen, once it shows in its tab. */
    private static InCallScreenFragment inCallScreen(TabFragment tabs) {
        for (Fragment f : tabs.getViewPagerAdapter().currentFragments().values()) {
            if (f instanceof InCallScreenFragment && isShown(f)) return (InCallScreenFragment) f;
        }
        return null;
    }

    private static int callCount(CoreServiceManager core) {
        CallInfo[] calls = core.callManager.getActiveCalls();
        return calls == null ? 0 : calls.length;
    }
}
