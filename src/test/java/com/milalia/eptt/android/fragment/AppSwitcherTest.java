/*
 * Builds the launcher activity with a TabFragment in its container, gives the app switcher the
 * setting "Camera:com.example.camera:com.example.camera.Main", selects the app_switcher menu item
 * and checks the component of the activity that was started.
 */
package com.milalia.eptt.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import app.launcher.LauncherActivity;

import com.syscom.eptt.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The tab screen's app switcher entry starts the app the configuration names
 * ("label:package:activity", applied as the tab header's observer applies it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppSwitcherTest {
    @Test
    public void appSwitcherStartsTheConfiguredApp() {
        stubs.host.AndroidKeyStoreProvider.install();
        // AsyncTask work runs inline on the calling thread, so background tasks finish before
        // setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        TabFragment tabs = new TabFragment();
        // commitNow attaches the tab fragment at once, so its menu handler can be called on the
        // next lines.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, tabs, "tabs").commitNow();
        // The middle and last parts of the setting are the package and class the started intent
        // must name.
        activity.getCommonUseCase().appSwitcher.applySetting("Camera:com.example.camera:com.example.camera.Main");

        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.app_switcher));
        // The shadow records intents passed to startActivity; the next one is the intent the
        // switcher sent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.camera", "com.example.camera.Main"), started.getComponent());
        controller.pause().stop().destroy();
    }
}
