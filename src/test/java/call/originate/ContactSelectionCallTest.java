package call.originate;

import app.audio3.CallInfo;
import app.duty.DutyStateController;
import app.injection.AppComponent;
import app.util.CommonUtils;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.ContactList;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A private call to the contact selected on the contact list (the call button runs
 * originateCallToSelectedEntries): the call reaches the selected contact and connects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class ContactSelectionCallTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void callToTheSelectedContactConnects() throws Exception {
        rc = new RunningCore();
        CoreServiceManager bob = rc.startClient("CODEB2");
        RunningCore.await(() -> rc.core.coreSession.listCache.contacts != null
                && rc.core.coreSession.listCache.contacts.getEntry("bob") != null);
        ContactSelectionCallController selection = new AppComponent(new CommonUtils(), new CommonUtils(),
                new DutyStateController(), (PttApp) RuntimeEnvironment.getApplication()).contactSelectionProvider.get();
        ContactList.Entry contact = rc.core.coreSession.listCache.contacts.getEntry("bob");
        selection.getSelectedContacts().put(contact.id, contact);

        assertTrue(selection.originateCallToSelectedEntries());
        RunningCore.await(() -> connected(rc.core) && connected(bob));
    }

    private static boolean connected(CoreServiceManager core) {
        CallInfo[] calls = core.callManager.getActiveCalls();
        return calls != null && calls.length == 1 && calls[0].isConnected();
    }
}
