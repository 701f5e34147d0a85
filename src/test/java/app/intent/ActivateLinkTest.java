package app.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import app.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * An activation link (host "activate", the code as its path) opening the phone UI hands the code
 * to the activation view model and consumes the intent, so a later resume does not repeat it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateLinkTest {
    @Test
    public void activationLinkPreparesActivationWithItsCode() throws InterruptedException {
        stubs.host.AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("eptt://activate/CODEA1")).setClass(app, LauncherActivity.class);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, link).setup();
        LauncherActivity activity = controller.get();
        // The link reaches the activity through the intent event flow (IntentEventListener).
        for (int i = 0; i < 600 && activity.getActivationViewModel().pendingActivationCode() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("CODEA1", activity.getActivationViewModel().pendingActivationCode());
        assertTrue(activity.getActivationViewModel().getActivationPending());
        assertNull(activity.getIntent());
        controller.pause().stop().destroy();
    }
}
