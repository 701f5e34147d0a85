package com.milalia.eptt.android.domain;

import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.audio3.CallInfo;
import app.launcher.LauncherActivity;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.ContactList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Bob alerts Alice (a call of type 1): it rings on Alice's side without connecting, her app shows
 * the incoming alert dialog, and its Answer button connects the call on both sides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class AlertCallDialogTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void answeringAnIncomingAlertConnectsTheCall() throws Exception {
        rc = new RunningCore();
        CoreServiceManager bob = rc.startClient("CODEB2");
        ActivityController<LauncherActivity> screen = Robolectric.buildActivity(LauncherActivity.class).create().start().resume().visible();
        RunningCore.await(() -> bob.coreSession.listCache.contacts != null
                && bob.coreSession.listCache.contacts.getEntry("alice") != null);

        ContactList.Entry alice = bob.coreSession.listCache.contacts.getEntry("alice");
        bob.callManager.requestGroupCall(1, alice);
        RunningCore.await(() -> alertDialog(screen.get()) != null);
        assertFalse(rc.core.callManager.getActiveCalls()[0].isConnected());
        alertDialog(screen.get()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RunningCore.await(() -> connected(rc.core) && connected(bob));
        screen.pause().stop().destroy();
    }

    /** The incoming alert dialog, once it shows. */
    public static AlertDialog alertDialog(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("TAG_ALERT_CALL_BEING_ALERTED");
        return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing() ? (AlertDialog) ((DialogFragment) f).getDialog() : null;
    }

    public static boolean connected(CoreServiceManager core) {
        CallInfo[] calls = core.callManager.getActiveCalls();
        return calls != null && calls.length == 1 && calls[0].isConnected();
    }
}
