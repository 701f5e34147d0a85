package app.listmanagement;

import static com.milalia.eptt.android.service.RunningCore.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import app.audio3.ListListener;

import com.milalia.eptt.android.service.CoreServiceManager;
import app.contactlist.ListCache;

import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.DndState;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.ListManagementResponse;

import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.host.AndroidKeyStoreProvider;
import stubs.pttserver.PttServer;

/**
 * List management against the stand-in server, through the ListManagerController the session
 * creates once the server's sub-protocol allows it: search, add and delete a contact; a second
 * group of the same name is refused; blocking a contact and a group's members change the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ListManagementTest {
    private PttServer server;
    private CoreServiceManager core;
    private ListManagerController lm;
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new PttServer(0, 0, 0, Files.createTempDirectory("pttserver"));
        server.addUser("alice", "Alice", "A", "CODEA1");
        server.addUser("bob", "Bob", "B", "CODEB2");
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provisionUrl", server.provisionUrl()).commit();
        core = new CoreServiceManager();
        core.context = app;
        core.initialize();
        core.startCore("CODEA1");
        // The service's looper binds its own listener to the list manager (ListenerDispatchTask), at
        // any time after the list manager appears; what the controller reports is watched through
        // that listener's set, as the screens do.
        for (int i = 0; i < 600 && (core.callSession == null || core.getSessionState() != 4); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        lm = core.coreSession.listManager;
        core.callSession.errorReporter.listeners.add(new ListListener() {
            @Override
            public void onEvent(int code) {
                results.add(code);
            }

            @Override
            public void onListUpdate(int total, int page, ListManagementResponse.LmEntry[] entries) {
                results.add(entries);
            }

            @Override
            public void onError(int code, String details) {
                results.add("failure " + code);
            }
        });
    }

    @After
    public void tearDown() {
        core.destroyCore(false);
        server.stop();
    }

    private Object next() throws InterruptedException {
        Object result = null;
        for (int i = 0; i < 600 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            result = results.poll(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("no answer", result != null);
        return result;
    }

    @Test
    public void searchAddAndDeleteAContact() throws Exception {
        lm.requestFactory.post(new SearchContactsTask(lm, false, "bo"));
        ListManagementResponse.LmEntry[] found = (ListManagementResponse.LmEntry[]) next();
        assertEquals("bob", found[0].name);

        lm.requestFactory.post(new AddContactTask(lm, found[0]));
        assertEquals(0, next());
        ContactList.Entry bob = new ContactList.Entry();
        bob.id = found[0].id;
        lm.requestFactory.post(new DeleteContactsTask(lm, new ContactList.Entry[]{bob}));
        assertEquals(0, next());
    }

    @Test
    public void aDuplicateGroupNameIsRefused() throws Exception {
        lm.requestFactory.post(new CreatePersonalGroupTask(lm, new ContactList.Entry[0], "crew"));
        assertEquals(0, next());
        lm.requestFactory.post(new CreatePersonalGroupTask(lm, new ContactList.Entry[0], "crew"));
        // The server's failure 7 is FAILURE_DUPLICATE_NAME (17) to the client.
        assertEquals(17, next());
    }

    @Test
    public void blockingAContactReachesTheContactList() throws Exception {
        ListCache lists = core.coreSession.listCache;
        await(() -> lists.contacts != null && lists.contacts.getEntry("bob") != null);
        core.onDndStateChanged(new DndState(lists.contacts.getEntry("bob"), true));
        await(() -> lists.contacts.getEntry("bob").blocked);
    }

    @Test
    public void addAndDeleteAGroupMember() throws Exception {
        ListCache lists = core.coreSession.listCache;
        lm.requestFactory.post(new CreatePersonalGroupTask(lm, new ContactList.Entry[0], "crew"));
        assertEquals(0, next());
        // the list names a personal group with its owner after "@"
        await(() -> lists.groups != null && lists.groups.getEntry("crew@alice") != null && lists.contacts != null);
        GroupList.Entry crew = lists.groups.getEntry("crew@alice");
        lm.requestFactory.post(new AddGroupMembersTask(lm, crew, new ContactList.Entry[]{lists.contacts.getEntry("bob")}));
        assertEquals(0, next());
        core.coreSession.eventQueue.post(core.coreSession.new OpenGroupTask(crew));
        // the core thread replaces a member list by removing the old one first: each read takes the list once
        GroupMemberList.Entry[] bob = new GroupMemberList.Entry[1];
        await(() -> (bob[0] = member(lists, crew.id, "bob")) != null);

        lm.requestFactory.post(new DeleteGroupMembersTask(lm, crew, new GroupMemberList.Entry[]{bob[0]}));
        assertEquals(0, next());
        core.coreSession.eventQueue.post(core.coreSession.new OpenGroupTask(crew));
        await(() -> {
            GroupMemberList members = lists.memberLists.get(crew.id);
            return members != null && members.getEntry("bob") == null;
        });
    }

    /** The named member of the group's cached member list; null while the list or he is missing. */
    private static GroupMemberList.Entry member(ListCache lists, int groupId, String name) {
        GroupMemberList members = lists.memberLists.get(groupId);
        return members == null ? null : members.getEntry(name);
    }
}
