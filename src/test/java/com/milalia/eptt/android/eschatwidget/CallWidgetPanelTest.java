package com.milalia.eptt.android.eschatwidget;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.call.GroupCallTest;
import app.launcher.LauncherActivity;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.fragment.ChannelListFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.android.fragment.TextContrast;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.FeatureKey;
import com.syscom.eptt.android.R;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app call widget in several-calls mode expands into its call list panel and
 * collapses back, dropping the panel. On an account with channels (FK_SHOW_CHANNELS in place of FK_SHOW_GROUPS),
 * while bob talks on the channel dispatch, max's private call shows the widget titled with him as
 * the talker, counting two calls; the channels page and the panel (a tap) list dispatch and his
 * call once, as the ad hoc entry, the panel's states reading on its slate; two private calls at
 * once share that entry; the widget goes when the calls end. (Native graphics, so that text takes
 * its real width in the rows.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class CallWidgetPanelTest {
    @Test
    public void multiCallsWidgetExpandsIntoTheCallListPanel() {
        stubs.host.AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        ESChatWidget widget = activity.getBinding().eschatWidget;

        widget.setMode(ESChatWidgetMode.MultiCalls);
        widget.setExpanded(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.eschat_widget_fragment_container)
                instanceof ExpandedCallWidgetFragment);

        widget.setExpanded(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.eschat_widget_fragment_container));
        controller.pause().stop().destroy();
        // the process ends with its app: the next test's app registers its own bound callbacks
        ESChatServiceConnection.callbacks = new ESChatServiceConnection.CallbackSet(new java.util.HashSet<>());
    }

    @Test
    public void callsShowTheWidgetAndItsPanelListsThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try (RunningCore rc = new RunningCore(r -> { r.server.addUser("max", "Max", "M", "CODEM3"); r.server.setFeatureKey(r.alice, 12, false); })) {
            // (after the first list sync, which a configuration update would cut short)
            RunningCore.await(() -> rc.core.groups != null);
            rc.server.setFeatureKey(rc.alice, 23, true);
            RunningCore.await(() -> rc.core.getConfiguration().featureKeys[FeatureKey.FK_SHOW_CHANNELS] && rc.core.isConnected());
            CoreServiceManager bob = rc.startClient("CODEB2");
            CoreServiceManager max = rc.startClient("CODEM3");
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            LauncherActivity activity = controller.get();
            ESChatWidget widget = activity.getBinding().eschatWidget;
            RunningCore.await(() -> knowsAlice(bob) && knowsAlice(max) && bob.groups != null && bob.groups.getEntryByGid(rc.group) != null);

            // bob calls the channel dispatch and talks: she hears him
            AtomicBoolean heard = GroupCallTest.hear(rc.core);
            bob.callManager.requestGroupCall(0, bob.groups.getEntryByGid(rc.group));
            RunningCore.awaitClockRunning(() -> rc.core.callManager.hasActiveCalls() && rc.core.callManager.getActiveCalls()[0].getCallState() == 3);
            bob.updatePttState(true);
            RunningCore.awaitClockRunning(heard::get);

            // max calls her privately and talks: the several-calls widget counts both, the
            // channels page lists his call once, as the ad hoc entry, and a tap opens the panel
            // listing the channel and his call
            bob.updatePttState(false);
            max.callManager.requestGroupCall(0, max.coreSession.listCache.contacts.getEntry("alice"));
            RunningCore.awaitClockRunning(() -> max.callManager.hasActiveCalls() && max.callManager.getActiveCalls()[0].getCallState() == 3);
            max.updatePttState(true);
            RunningCore.awaitClockRunning(() -> widget.getMode() == ESChatWidgetMode.MultiCalls && widget.getVisibility() == View.VISIBLE
                    && "max :: 2 Active".equals(activity.getBinding().tvWidgetSubtitle.getText().toString())
                    && "max talking".equals(activity.getBinding().tvWidgetTitle.getText().toString()));
            // both lines of the widget, waiting for the floor, read on its background
            assertTrue(TextContrast.of(activity.getBinding().tvWidgetTitle) >= 3.0 && TextContrast.of(activity.getBinding().tvWidgetSubtitle) >= 3.0);
            ChannelListFragment page = TabScreensOpenTest.open((TabFragment) StartAppTest.container(activity), ChannelListFragment.class);
            RunningCore.awaitClockRunning(() -> rows(page.getView() == null ? null : page.getView().findViewById(R.id.rv_channel_list)).equals("Adhoc dispatch "));
            tap(widget);
            RunningCore.awaitClockRunning(() -> rows(activity.findViewById(R.id.rv_call_widget_list2)).equals("Adhoc dispatch "));
            // the rows' states (Receiving, Selected) read on the panel's slate
            RecyclerView panel = activity.findViewById(R.id.rv_call_widget_list2);
            for (int i = 0; i < panel.getChildCount(); i++) {
                assertTrue(TextContrast.of(panel.getChildAt(i).findViewById(R.id.tv_presence_label)) >= 3.0);
            }
            tap(widget);
            RunningCore.awaitClockRunning(() -> !widget.isExpanded() && activity.findViewById(R.id.rv_call_widget_list2) == null);

            // the channel's call ends and bob calls her privately too: two private calls at once
            max.updatePttState(false);
            bob.callManager.getActiveCalls()[0].setMode(2);
            RunningCore.awaitClockRunning(() -> rc.core.callManager.getActiveCalls().length == 1);
            bob.callManager.requestGroupCall(0, bob.coreSession.listCache.contacts.getEntry("alice"));
            RunningCore.awaitClockRunning(() -> rc.core.callManager.getActiveCalls().length == 2);
            tap(widget);
            RunningCore.awaitClockRunning(() -> rows(activity.findViewById(R.id.rv_call_widget_list2)).equals("Adhoc "));
            tap(widget);
            RunningCore.awaitClockRunning(() -> !widget.isExpanded() && activity.findViewById(R.id.rv_call_widget_list2) == null);

            // the calls end: the widget goes
            bob.callManager.getActiveCalls()[0].setMode(2);
            max.callManager.getActiveCalls()[0].setMode(2);
            RunningCore.awaitClockRunning(() -> !rc.core.callManager.hasActiveCalls() && widget.getVisibility() != View.VISIBLE);
            controller.pause().stop().destroy();
        }
    }

    private static boolean knowsAlice(CoreServiceManager client) {
        return client.coreSession.listCache.contacts != null && client.coreSession.listCache.contacts.getEntry("alice") != null;
    }

    /**
     * The channel names a channel list shows, each followed by a space; a name that its row cuts
     * (wrapped or ellipsized) is left out.
     */
    private static String rows(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_group_name);
            if (name.getLayout() != null && name.getLineCount() == 1 && name.getLayout().getEllipsisCount(0) == 0) {
                names.append(name.getText()).append(' ');
            }
        }
        return names.toString();
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
