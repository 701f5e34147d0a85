package com.milalia.eptt.android.eschatwidget;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.launcher.LauncherActivity;

import com.syscom.eptt.android.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * B.15: the in-app call widget in several-calls mode expands into its call list panel and
 * collapses back, dropping the panel.
 */
@RunWith(RobolectricTestRunner.class)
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
    }
}
