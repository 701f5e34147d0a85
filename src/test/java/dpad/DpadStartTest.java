package dpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.dynamite.ContactNameFormatter;

import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.dpad.DpadPttActivity;
import com.milalia.eptt.android.navigation.ESChatScreen;
import com.milalia.eptt.android.service.RunningCore;
import com.syscom.eptt.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The D-pad UI from its own start: the manifest's meta-data choose it (ui=dpad, the ui classes
 * name the launcher subclass), alice's core is registered with the stand-in server, and the
 * keypad phone's keys go to the activity's dispatchKeyEvent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class)
public class DpadStartTest {
    private RunningCore running;
    private ActivityController<? extends Activity> controller;

    /** The manifest meta-data that picks the D-pad UI, as a keypad phone's build sets it. */
    static void chooseDpadUi(Application application) {
        Bundle meta = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData;
        meta.putString("ui", "dpad");
        meta.putString("uiMainClass", "dpad.DpadPttLauncherActivity");
        meta.putString("uiMicPermissionClass", "dpad.DpadPttLauncherActivity");
        meta.putString("uiPermissionsClass", "dpad.DpadPttLauncherActivity");
    }

    /** Starts the main UI class that the meta-data names, as the launcher does. */
    static ActivityController<? extends Activity> launch(Application application) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) ContactNameFormatter.getMainUiClass(application);
        return Robolectric.buildActivity(cls, new Intent(Intent.ACTION_MAIN).setClassName(application, cls.getName())).setup();
    }

    private DpadPttActivity start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        chooseDpadUi(application);
        running = new RunningCore();
        controller = launch(application);
        DpadPttActivity activity = (DpadPttActivity) controller.get();
        RunningCore.await(() -> activity.navigation.getCurrentScreen() == ESChatScreen.ContactList);
        return activity;
    }

    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (running != null) {
            running.close();
        }
        PlatformTunablesHelper.setTunables(null);
    }

    @Test
    public void menuSoftKeyOpensTheDrawerWhoseSignOutSignsOut() throws Exception {
        DpadPttActivity activity = start();
        press(activity, KeyEvent.KEYCODE_MENU);
        // the drawer opens (its slide is not drawn here): the content no longer takes the focus
        ViewGroup content = activity.findViewById(R.id.dpadContent);
        RunningCore.await(() -> content.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        RunningCore.await(() -> activity.getSupportFragmentManager().findFragmentByTag("SIGN_OUT") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SIGN_OUT");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RunningCore.await(() -> !running.server.registeredUsers().contains(running.alice));
    }
}
