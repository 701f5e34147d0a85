/*
 * Two Robolectric tests drive the real LauncherActivity and check how it reacts to Android
 * features. The first calls the activity's AndroidFeatureManager directly, changes the shadow
 * PowerManager and feeds a result back through the manager. The second runs against a RunningCore
 * core, opens the tab screen, and answers each permission request by calling
 * onRequestPermissionsResult on the activity. Because the app reacts asynchronously, that test
 * polls with await until the expected request or tagged dialog fragment appears.
 */
package com.milalia.eptt.android.androidfeatures;

import static com.milalia.eptt.android.service.RunningCore.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager.Listener.FeatureEnum;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.android.service.RunningCore;

import java.util.Arrays;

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
 * The registered app asks for the microphone first: granted, PTT recording is allowed; the other
 * permissions it then asks for, denied, show the denial dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidFeaturesTest {
    @Test
    public void batteryOptimisationIsRequestedUntilAllowed() {
        // The AsyncTask executor is swapped for Runnable::run, so tasks started during setup run
        // at once on the calling thread.
        stubs.host.AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        AndroidFeatureManager features = activity.getAndroidFeatureManager();

        features.checkAllFeatures();
        // The shadow only records the for-result start, so its request code can be handed back to
        // the manager below.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());

        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The shadow must report the exemption before the result arrives, so anything the manager
        // reads while handling it already sees the app as allowed.
        shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        features.onActivityResult(request.requestCode, Activity.RESULT_OK, null);
        // FeatureEnum constants are singletons, so this flag is state shared by the whole test
        // process.
        assertFalse(FeatureEnum.IGNORE_BATTERY_OPTIMIZATIONS.getCheck());
        controller.pause().stop().destroy();
    }

    @Test
    public void permissionAnswersReachTheApp() throws Exception {
        // try-with-resources closes the core even when an assertion fails.
        try (RunningCore rc = new RunningCore()) {
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            LauncherActivity activity = controller.get();
            // The microphone request comes asynchronously after the tabs show, so this polls until
            // the shadow has recorded a request.
            await(() -> shadowOf(activity).getLastRequestedPermission() != null);
            ShadowActivity.PermissionsRequest mic = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, mic.requestedPermissions);
            assertFalse(rc.core.audioRouteManager.voiceAudio.hasRecordPermission);

            // The permission is granted in the shadow before the result is delivered, so a later
            // permission check agrees with the grant array passed in.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            activity.onRequestPermissionsResult(mic.requestCode, mic.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue(rc.core.audioRouteManager.voiceAudio.hasRecordPermission);

            // the next time the app comes to the front it explains the others, then asks for them
            controller.pause().resume();
            // The pause and resume trigger the rationale dialog asynchronously, so this waits for
            // its fragment by tag.
            await(() -> activity.getSupportFragmentManager().findFragmentByTag("REQUEST_PERMISSION_RATIONALE") != null);
            DialogFragment rationale = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("REQUEST_PERMISSION_RATIONALE");
            ((AlertDialog) rationale.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // An identity comparison: it waits until a request object other than the microphone
            // one has been recorded.
            await(() -> shadowOf(activity).getLastRequestedPermission() != mic);
            ShadowActivity.PermissionsRequest others = shadowOf(activity).getLastRequestedPermission();
            // One denial per requested permission, whatever the count; for example, three
            // requested permissions give three PERMISSION_DENIED entries.
            int[] denied = new int[others.requestedPermissions.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(others.requestCode, others.requestedPermissions, denied);
            await(() -> activity.getSupportFragmentManager().findFragmentByTag("REQUEST_PERMISSION_DENIED") != null);
            controller.pause().stop().destroy();
        }
    }
}
