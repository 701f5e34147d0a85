package com.milalia.eptt.android.domain;

import static org.junit.Assert.assertFalse;

import app.audio3.CallInfo;

import com.milalia.eptt.android.IncomingCallHandler;
import com.milalia.eptt.android.PttActivity;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.ContactList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Bob alerts Alice (a call of type 1): it rings on Alice's side without connecting, and the
 * incoming alert dialog's Answer op (the activity's IncomingCallHandler) connects it on both sides.
 * The dialog itself is not shown here: PttActivity stops at TabFragment (no TabViewModel in the graph).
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
        RunningCore.await(() -> bob.coreSession.listCache.contacts != null
                && bob.coreSession.listCache.contacts.getEntry("alice") != null);

        ContactList.Entry alice = bob.coreSession.listCache.contacts.getEntry("alice");
        bob.callManager.requestGroupCall(1, alice);
        RunningCore.await(() -> rc.core.callManager.getActiveCalls() != null && rc.core.callManager.getActiveCalls().length == 1);
        CallInfo ringing = rc.core.callManager.getActiveCalls()[0];
        assertFalse(ringing.isConnected());
        // The Answer button of the incoming alert dialog runs the op PttActivity hands to setDialogOps.
        new IncomingCallHandler(Robolectric.buildActivity(PttActivity.class).get()).invoke(ringing);

        RunningCore.await(() -> connected(rc.core) && connected(bob));
    }

    private static boolean connected(CoreServiceManager core) {
        CallInfo[] calls = core.callManager.getActiveCalls();
        return calls != null && calls.length == 1 && calls[0].isConnected();
    }
}
