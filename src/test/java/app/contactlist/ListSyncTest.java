/*
 * Starts a PttServer on a new temporary directory with two users and one group, stores its
 * provisioning address in the default preferences, and activates a CoreServiceManager with an
 * activation code. After the lists are fetched and the session is registered, the core is
 * destroyed and the server stopped. A new core is then started with the same code and must still
 * produce both lists. setUp runs AsyncTask work inline, and tearDown destroys whichever core is
 * current.
 */
package app.contactlist;

import static com.milalia.eptt.android.service.RunningCore.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.host.AndroidKeyStoreProvider;
import stubs.pttserver.PttServer;

/**
 * The contact and group lists come from the stand-in server after activation, are stored by the
 * list cache, and a new session started with the server gone loads them from the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ListSyncTest {
    private PttServer server;
    private CoreServiceManager core;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new PttServer(0, 0, 0, Files.createTempDirectory("pttserver"));
        int alice = server.addUser("alice", "Alice", "A", "CODEA1");
        int bob = server.addUser("bob", "Bob", "B", "CODEB2");
        server.addGroup("dispatch", alice, bob);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the address is stored before any core reads the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provisionUrl", server.provisionUrl()).commit();
    }

    @After
    public void tearDown() {
        // core is still null when the test failed before starting one.
        if (core != null) {
            core.destroyCore(false);
        }
        server.stop();
    }

    private static CoreServiceManager startCore(String code) {
        CoreServiceManager c = new CoreServiceManager();
        c.context = RuntimeEnvironment.getApplication();
        c.initialize();
        c.startCore(code);
        return c;
    }

    @Test
    public void listsSyncAndSurviveARestart() throws Exception {
        core = startCore("CODEA1");
        ListCache lists = core.coreSession.listCache;
        // registered, so the provisioning is saved (it is kept only once registered)
        await(() -> lists.contacts != null && lists.groups != null
                && lists.contacts.dirtyState == 0 && lists.groups.dirtyState == 0
                && core.getSessionState() == 4 && !core.configManager.provisionDirty);
        assertNotNull(lists.contacts.getEntry("bob"));
        // The only group, at index 0.
        assertEquals("dispatch", lists.groups.getEntry(0).name);

        core.destroyCore(false);
        // With the server gone the second core cannot fetch, so whatever lists it shows come from
        // what the first one stored.
        server.stop();
        core = startCore("CODEA1");
        ListCache again = core.coreSession.listCache;
        await(() -> again.contacts != null && again.groups != null);
        ContactList.Entry bob = again.contacts.getEntry("bob");
        // Bob was added with first name Bob, so this checks that the full entry was restored, not
        // only its key.
        assertEquals("Bob", bob.firstName);
        GroupList.Entry dispatch = again.groups.getEntry(0);
        assertEquals("dispatch", dispatch.name);
    }
}
