package com.milalia.eptt.android;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertTrue;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.fragment.SplashFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.service.RunningCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * On an activated device: with the service's core registered, the launcher activity shows
 * the splash and then the tabs (InitViewModel's REGISTERED state), not the activation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashToTabsTest {
    @Test
    public void activatedLaunchGoesFromSplashToTabs() throws Exception {
        try (RunningCore rc = new RunningCore()) {
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).create().start();
            assertTrue(container(controller.get()) instanceof SplashFragment);
            controller.resume().visible();
            await(() -> container(controller.get()) instanceof TabFragment);
            controller.pause().stop().destroy();
        }
    }
}
