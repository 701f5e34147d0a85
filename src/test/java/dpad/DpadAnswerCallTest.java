/*
 * Starts a running core for alice and a second client for bob, launches the D-pad activity, and
 * waits until alice is on the contact list and bob's contact list holds alice. Bob's call request
 * raises the alert dialog on alice's activity, and clicking its positive button must leave both
 * cores connected.
 */
package dpad;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;

import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.domain.AlertCallDialogTest;
import com.milalia.eptt.android.dpad.DpadPttActivity;
import com.milalia.eptt.android.navigation.ESChatScreen;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.ContactList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The D-pad UI (as DpadStartTest starts it): bob alerts alice, the D-pad activity shows its
 * incoming alert dialog, and its Answer button connects the call on both sides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class)
public class DpadAnswerCallTest {
    private RunningCore running;
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        // Each part is closed only if set, so tearDown still works when the test stops before
        // launching or starting the core.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (running != null) {
            running.close();
        }
    }

    @Test
    public void answeringAnIncomingAlertConnectsTheCall() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        DpadStartTest.chooseDpadUi(application);
        running = new RunningCore();
        CoreServiceManager bob = running.startClient("CODEB2");
        controller = DpadStartTest.launch(application);
        DpadPttActivity activity = (DpadPttActivity) controller.get();
        RunningCore.await(() -> activity.navigation.getCurrentScreen() == ESChatScreen.ContactList);
        // Bob needs alice's contact entry as the call target, so the test waits until his list
        // cache has loaded it.
        RunningCore.await(() -> bob.coreSession.listCache.contacts != null
                && bob.coreSession.listCache.contacts.getEntry("alice") != null);

        ContactList.Entry alice = bob.coreSession.listCache.contacts.getEntry("alice");
        bob.callManager.requestGroupCall(1, alice);
        RunningCore.await(() -> AlertCallDialogTest.alertDialog(activity) != null);
        // Before the click, alice's first active call must be in a state other than 3; the click
        // is the step expected to bring both sides to connected.
        assertNotEquals(3, running.core.callManager.getActiveCalls()[0].getCallState());
        AlertCallDialogTest.alertDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RunningCore.await(() -> AlertCallDialogTest.connected(running.core) && AlertCallDialogTest.connected(bob));
    }
}
