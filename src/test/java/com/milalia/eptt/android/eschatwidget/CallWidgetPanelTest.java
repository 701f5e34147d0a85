package com.milalia.eptt.android.eschatwidget;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.call.GroupCallTest;
import app.launcher.LauncherActivity;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.adapter.ChannelListAdapter;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * B.15: the in-app call widget in several-calls mode expands into its call list panel and
 * collapses back, dropping the panel. On an account with channels (feature 23 in place of 12), a
 * call to alice shows the widget while its caller talks, titled with him as the talker, a second call counts two, a tap opens
 * the panel listing both, and the widget goes when the calls end.
 */
@RunWith(RobolectricTestRunner.class)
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
            RunningCore.await(() -> rc.core.getConfiguration().featureKeys[23] && rc.core.isConnected());
            CoreServiceManager bob = rc.startClient("CODEB2");
            CoreServiceManager max = rc.startClient("CODEM3");
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            LauncherActivity activity = controller.get();
            ESChatWidget widget = activity.getBinding().eschatWidget;
            RunningCore.await(() -> knowsAlice(bob) && knowsAlice(max));

            // bob calls alice and talks: she hears him, and the widget shows his call, its title
            // line naming him as the talker
            AtomicBoolean heard = GroupCallTest.hear(rc.core);
            bob.callManager.requestGroupCall(0, bob.coreSession.listCache.contacts.getEntry("alice"));
            RunningCore.awaitClockRunning(() -> rc.core.callManager.hasActiveCalls() && rc.core.callManager.getActiveCalls()[0].isConnected());
            bob.updatePttState(true);
            RunningCore.awaitClockRunning(() -> heard.get() && widget.getVisibility() == View.VISIBLE
                    && "bob :: 1 Active".equals(activity.getBinding().tvWidgetSubtitle.getText().toString())
                    && "bob talking".equals(activity.getBinding().tvWidgetTitle.getText().toString()));

            // max calls her too: the several-calls widget counts both, and a tap opens the panel
            // listing them
            max.callManager.requestGroupCall(0, max.coreSession.listCache.contacts.getEntry("alice"));
            RunningCore.awaitClockRunning(() -> widget.getMode() == ESChatWidgetMode.MultiCalls && widget.getVisibility() == View.VISIBLE
                    && activity.getBinding().tvWidgetSubtitle.getText().toString().endsWith(":: 2 Active"));
            tap(widget);
            RunningCore.awaitClockRunning(() -> {
                RecyclerView panel = activity.findViewById(R.id.rv_call_widget_list2);
                return panel != null && panel.getAdapter() instanceof ChannelListAdapter
                        && ((ChannelListAdapter) panel.getAdapter()).getEntries().size() == 2;
            });
            tap(widget);
            RunningCore.awaitClockRunning(() -> !widget.isExpanded() && activity.findViewById(R.id.rv_call_widget_list2) == null);

            // the calls end: the widget goes
            bob.updatePttState(false);
            bob.callManager.getActiveCalls()[0].setMode(2);
            max.callManager.getActiveCalls()[0].setMode(2);
            RunningCore.awaitClockRunning(() -> !rc.core.callManager.hasActiveCalls() && widget.getVisibility() != View.VISIBLE);
            controller.pause().stop().destroy();
        }
    }

    private static boolean knowsAlice(CoreServiceManager client) {
        return client.coreSession.listCache.contacts != null && client.coreSession.listCache.contacts.getEntry("alice") != null;
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
