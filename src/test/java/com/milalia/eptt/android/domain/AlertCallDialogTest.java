package com.milalia.eptt.android.domain;

import static com.milalia.eptt.android.StartAppTest.container;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.audio3.CallInfo;
import app.launcher.LauncherActivity;

import com.milalia.eptt.android.fragment.ContactListFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.AutoCallState;
import com.milalia.eptt.core.common.ContactList;
import com.syscom.eptt.android.R;

import call.originate.ContactSelectionCallTest;
import dpad.DpadChannelsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Bob alerts Alice (a call of type 1): it rings on Alice's side without connecting, her app shows
 * the incoming alert dialog with bob's name, and its Answer button connects the call on both
 * sides. Alice's "Alert call" in bob's contact menu alerts bob the same way; her "Alerting" dialog's
 * Cancel ends it, and her core stays idle after it.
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
        assertNotEquals(3, rc.core.callManager.getActiveCalls()[0].getCallState());
        assertTrue(shadowOf(alertDialog(screen.get())).getMessage().toString().endsWith("from bob"));
        alertDialog(screen.get()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RunningCore.await(() -> connected(rc.core) && connected(bob));
        screen.pause().stop().destroy();
    }

    @Test
    public void alertCallFromTheContactMenuRingsAtTheCalledSide() throws Exception {
        rc = new RunningCore();
        CoreServiceManager bob = rc.startClient("CODEB2");
        ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
        ContactListFragment contacts = contactsShowing(controller, "bob");
        // bob's call is an alert (getCallState2: the call's type), ringing until he answers
        alertBob(controller, contacts, bob);
        assertNotEquals(3, bob.callManager.getActiveCalls()[0].getCallState());

        // alice sees her alert ringing ("Alerting bob"); its "Cancel alert" ends it on both sides,
        // and her core then stays idle (no auto call tester cycle after her own call)
        AlertDialog alerting = alertDialog(controller.get(), "TAG_ALERT_CALL_ALERTING");
        assertTrue(shadowOf(alerting).getMessage().toString().endsWith("bob"));
        alerting.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningCore.awaitClockRunning(() -> !bob.callManager.hasActiveCalls() && !rc.core.callManager.hasActiveCalls());
        assertEquals(AutoCallState.DISABLED, rc.core.callManager.eventDispatcher.timeoutManager.currentState);
        controller.pause().stop().destroy();
    }

    @Test
    public void alertingDialogGoesWhenTheAlertIsAnsweredOrIgnored() throws Exception {
        rc = new RunningCore();
        CoreServiceManager bob = rc.startClient("CODEB2");
        ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
        ContactListFragment contacts = contactsShowing(controller, "bob");

        // bob answers: alice's alert connects then, and her Alerting dialog goes
        alertBob(controller, contacts, bob);
        assertNotEquals(3, rc.core.callManager.getActiveCalls()[0].getCallState());
        bob.callManager.getActiveCalls()[0].releaseFloor();
        RunningCore.awaitClockRunning(() -> connected(rc.core) && alertDialog(controller.get(), "TAG_ALERT_CALL_ALERTING") == null);
        bob.callManager.getActiveCalls()[0].setMode(2);
        RunningCore.awaitClockRunning(() -> !rc.core.callManager.hasActiveCalls());

        // bob ignores the next alert: its end takes alice's dialog away
        alertBob(controller, contacts, bob);
        bob.callManager.getActiveCalls()[0].setMode(15);
        RunningCore.awaitClockRunning(() -> !rc.core.callManager.hasActiveCalls() && alertDialog(controller.get(), "TAG_ALERT_CALL_ALERTING") == null);
        controller.pause().stop().destroy();
    }

    /** The tab screen's Contacts page, once the named contact's row shows. */
    public static ContactListFragment contactsShowing(ActivityController<LauncherActivity> controller, String name) throws Exception {
        ContactListFragment contacts = open((TabFragment) container(controller.get()), ContactListFragment.class);
        RunningCore.await(() -> contacts.binding.itemList.findViewHolderForAdapterPosition(ContactSelectionCallTest.row(contacts, name)) != null);
        return contacts;
    }

    /** Alice's "Alert call" in bob's contact menu, once it rings at bob and her Alerting dialog shows. */
    private static void alertBob(ActivityController<LauncherActivity> controller, ContactListFragment contacts, CoreServiceManager bob) throws Exception {
        DpadChannelsTest.contextMenuItem(contacts.binding.itemList.findViewHolderForAdapterPosition(ContactSelectionCallTest.row(contacts, "bob")).itemView, R.id.alert_call);
        RunningCore.awaitClockRunning(() -> bob.callManager.hasActiveCalls() && bob.callManager.getActiveCalls()[0].getCallState2() == 1);
        RunningCore.awaitClockRunning(() -> alertDialog(controller.get(), "TAG_ALERT_CALL_ALERTING") != null);
    }

    /** The incoming alert dialog, once it shows. */
    public static AlertDialog alertDialog(FragmentActivity activity) {
        return alertDialog(activity, "TAG_ALERT_CALL_BEING_ALERTED");
    }

    /** The alert dialog of the given tag, once it shows. */
    public static AlertDialog alertDialog(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing() ? (AlertDialog) ((DialogFragment) f).getDialog() : null;
    }

    public static boolean connected(CoreServiceManager core) {
        CallInfo[] calls = core.callManager.getActiveCalls();
        return calls != null && calls.length == 1 && calls[0].getCallState() == 3;
    }
}
