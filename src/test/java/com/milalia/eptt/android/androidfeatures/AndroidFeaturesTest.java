package com.milalia.eptt.android.androidfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager.Listener.FeatureEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The feature checks the phone UI runs: a device that still optimises the app's battery use is
 * sent to the system's request screen; once the user allows it, the feature is no longer asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidFeaturesTest {
    @Test
    public void batteryOptimisationIsRequestedUntilAllowed() {
        stubs.host.AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        AndroidFeatureManager features = activity.getAndroidFeatureManager();

        features.checkAllFeatures();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());

        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        features.onActivityResult(request.requestCode, Activity.RESULT_OK, null);
        assertFalse(FeatureEnum.IGNORE_BATTERY_OPTIMIZATIONS.getCheck());
        controller.pause().stop().destroy();
    }
}
