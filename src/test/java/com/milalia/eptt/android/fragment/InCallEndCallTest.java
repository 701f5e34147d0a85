package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.isShown;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.open;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.groupRow;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.audio3.CallInfo;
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

/**
 * B.13 on the phone screens: a group call started from the group list reaches bob's client; the
 * group's row swiped while its call runs shows the in-call screen, whose "end call" menu item ends
 * the call on both sides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class InCallEndCallTest {
    @Test
    public void endCallEndsTheCallOnBothSides() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try (RunningCore rc = new RunningCore()) {
            CoreServiceManager bob = rc.startClient("CODEB2");
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            TabFragment tabs = (TabFragment) container(controller.get());
            GroupListFragment groups = open(tabs, GroupListFragment.class);
            groupRow(groups, "dispatch").itemView.performClick();

            View ptt = tabs.tabBinder.btnPtt;
            ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            RunningCore.awaitClockRunning(() -> callCount(rc.core) == 1 && callCount(bob) == 1);
            ptt.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
            groups.getSwipeCallBack().onSwiped(groupRow(groups, "dispatch"), ItemTouchHelper.LEFT);
            await(() -> inCallScreen(tabs) != null && inCallScreen(tabs).getCallState() != null);
            shadowOf(controller.get()).clickMenuItem(R.id.options_menu_end_call);

            RunningCore.await(() -> callCount(rc.core) == 0 && callCount(bob) == 0);
            controller.pause().stop().destroy();
        }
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
