package com.milalia.eptt.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.fragment.SplashFragment;
import com.milalia.eptt.android.service.ESChatService;
import com.syscom.eptt.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the program as a launcher does: the Application from the manifest, then the launcher
 * activity the manifest names; the host's part (running the service the app starts and handing
 * its binder to the app's binding) is done here. The splash comes first, then the activation
 * screen of a device that is not activated. Prints the activity's view tree once it shows and
 * saves a screenshot of it (drawn natively, so the picture has the screen's pixels).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    /** The host's part Robolectric lacks: the extras of a suspended package (none, it isn't). */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class SuspendExtras extends ShadowApplicationPackageManager {
        @Implementation
        protected Bundle getSuspendedPackageAppExtras() {
            return null;
        }
    }

    @Test
    public void launchShowsSplashThenActivation() throws Exception {
        ActivityController<? extends Activity> controller = launch("http://localhost:1/provision");
        View root = controller.get().getWindow().getDecorView();
        print(root, "");
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        assertTrue(Arrays.stream(pixels).distinct().count() > 1);
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }

    /**
     * Launches the manifest's launcher activity against the server at provisionUrl, does the
     * host's part of starting and binding the service, and waits for the activation screen.
     */
    public static ActivityController<? extends Activity> launch(String provisionUrl) throws Exception {
        stubs.host.AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PttApp app = (PttApp) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provisionUrl", provisionUrl).commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch.setClassName(app, info.name)).setup();
        AppCompatActivity activity = (AppCompatActivity) controller.get();
        assertTrue(container(activity) instanceof SplashFragment);

        // The host's part: run the service the app started and hand its binder to the binding.
        Intent started = shadowOf(app).getNextStartedService();
        ESChatService service = Robolectric.buildService(ESChatService.class, started).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ESChatService.class), service.onBind(started));
        ESChatServiceConnection.bindToService(activity);
        await(() -> container(activity) instanceof ActivationFragment);
        return controller;
    }

    public static Fragment container(AppCompatActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        com.milalia.eptt.android.service.RunningCore.await(done);
    }

    private static void print(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " " + v.getResources().getResourceEntryName(v.getId());
        System.out.println(indent + v.getClass().getName() + id);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
