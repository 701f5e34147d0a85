package dpad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.callevent.ChatContactItem;

import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.KenwoodXP5S;
import com.milalia.eptt.android.dpad.DpadPttActivity;
import com.milalia.eptt.android.dpad.contacts.DpadContactFragment;
import com.milalia.eptt.android.navigation.ESChatScreen;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.ContactList;
import com.syscom.eptt.android.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The D-pad start (as DpadStartTest builds it) with alice's contact list on the contacts screen:
 * the down key moves the focus to bob, and the PTT key of the keypad phone then calls him through
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class)
public class DpadPttKeyTest {
    private RunningCore running;
    private ActivityController<? extends Activity> controller;

    private DpadPttActivity start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        DpadStartTest.chooseDpadUi(application);
        running = new RunningCore();
        // the contact list reaches the app once the contacts' presence has come too
        RunningCore.await(() -> running.core.contacts != null && running.core.contacts.getEntryCount() > 0);
        controller = DpadStartTest.launch(application);
        DpadPttActivity activity = (DpadPttActivity) controller.get();
        RunningCore.await(() -> activity.navigation.getCurrentScreen() == ESChatScreen.ContactList);
        return activity;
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
    public void downKeyFocusesAContactAndThePttKeyCallsIt() throws Exception {
        // the keypad phone whose PTT key the D-pad device maps (Xp5SslDevice, key 286)
        PlatformTunablesHelper.setTunables(new KenwoodXP5S());
        DpadPttActivity activity = start();
        focusContact(activity, "bob");
        assertFalse(callStarted());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // what ESChatService.onCreate sets up (RunningCore builds the core without it)
        running.core.service.serviceHelper = new app.audio3.Broadcaster(running.core.service, running.core);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 286));
        // the press is taken after its debounce delay (time passes on the core's looper)
        for (int i = 0; i < 600 && !callStarted(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(callStarted());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 286));
    }

    /**
     * Down until the contact has the focus: the key goes to the activity as the window hands it
     * over; one the app leaves unhandled moves the focus down, the window's own step (done here,
     * as Robolectric's window does not). The contacts screen keeps the focused contact as the one
     * a PTT press calls.
     */
    private static void focusContact(DpadPttActivity activity, String username) throws Exception {
        // the contact's row is on the screen once the core's list has reached the screen's view model
        DpadContactFragment contacts = (DpadContactFragment) DpadScreensTest.shown(activity, ESChatScreen.ContactList);
        RecyclerView list = contacts.requireView().findViewById(R.id.dpRvContacts);
        RunningCore.await(() -> DpadScreensTest.row(contacts, list, username) != null);
        for (int i = 0; i < 6 && !focused(activity, username); i++) {
            down(activity);
        }
        assertTrue(focused(activity, username));
    }

    /** The down key, with the window's own focus step for a key the app leaves unhandled. */
    static void down(android.app.Activity activity) {
        if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))) {
            View focus = activity.getWindow().getDecorView().findFocus();
            if (focus == null || focus.isInTouchMode()) {
                // the first key leaves touch mode and gives the first focusable view the focus
                activity.getWindow().getDecorView().requestFocusFromTouch();
            } else if (focus.focusSearch(View.FOCUS_DOWN) != null) {
                focus.focusSearch(View.FOCUS_DOWN).requestFocus(View.FOCUS_DOWN);
            }
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        ShadowLooper.idleMainLooper();
    }

    private static boolean focused(DpadPttActivity activity, String username) {
        ChatContactItem item = activity.originateCallContacts.getFocusedEntry();
        ContactList.Entry entry = item == null ? null : item.contactEntry;
        return entry != null && username.equals(entry.username);
    }

    private boolean callStarted() {
        app.audio3.CallInfo[] calls = running.core.callManager.getActiveCalls();
        return calls != null && calls.length > 0;
    }
}
