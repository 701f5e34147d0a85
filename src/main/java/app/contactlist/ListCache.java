/*
 * Caches the contact list, the group list and per-group member lists in memory, backed by files in
 * an encrypted database and refreshed from a web service. Callers queue three kinds of pending
 * work: loads from file, fetches from the server, and user load requests that want a list handed
 * to listeners. process() drains these one step at a time through a four-state machine of idle,
 * load, store and fetch, and only the idle state starts work. Results come back as callbacks on
 * the current state, which updates the cache, returns to idle and calls process() again. Fetched
 * lists are marked dirty and written back to file, and clean member lists are evicted by a timer.
 */
package app.contactlist;

import app.core.Chunks;
import app.core.CryptoProvider;
import app.core.DebugLog;
import app.core.Marker;
import app.core.ResponseParser;
import app.core.TimerTypes;
import app.core3.AlarmTimerManager;
import app.core3.EncryptedDatabase;
import app.core3.ReaderBusyNotifier;
import app.eventqueue.EventQueue;
import app.location.PacketProtocol;
import app.sync.ListSyncer;
import app.transaction.TransactionProcessor;
import app.layout.AppUtils;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.webservice.ListRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public final class ListCache {
    public final EventQueue taskRunner;
    public final Marker dbStore;
    public final TimerTypes scheduler;
    public final ResponseParser listFileCodec;
    public final TransactionProcessor network;
    /**
     * Notified of each state change, each list handed out and each list error, in the order the
     * listeners were added.
     */
    public final Vector<ListListener> listeners = new Vector<>();
    public final ListSyncer listService;
    /**
     * Null until loaded from file or fetched; process() and bundleContactsWithGroups check for
     * null before use.
     */
    public ContactList contacts = null;
    public GroupList groups = null;
    public GroupMemberList adhocList = null;
    /**
     * Member lists keyed by group id. Entries with dirtyState 0 are removed by FlushTimer, so a
     * lookup can miss a list that was loaded earlier.
     */
    public final java.util.Hashtable<Integer, GroupMemberList> memberLists = new java.util.Hashtable<>(3);
    public final Vector<PacketProtocol.ListRows.ListRow> callbacks = new Vector<>();
    /**
     * One instance per state; setState switches among these, so no state object is created during
     * a transition.
     */
    public final IdleState idleState = new IdleState();
    public final LoadState loadState = new LoadState();
    public final StoreState storeState = new StoreState();
    public final FetchState fetchState = new FetchState();
    public ListState state = idleState;
    /**
     * Type (0 contacts, 1 groups, 3 members) and id of the list being loaded, stored or fetched;
     * both are set to -1 when the machine returns to idle. For contacts and groups the id holds
     * the type itself.
     */
    public int currentType = 0;
    public int currentId = 0;
    /**
     * Gates fetches and stores in process(); until it is set, only file loads and handing out
     * cached lists run.
     */
    public boolean configured = false;
    /**
     * User load requests ask for a list to be given to listeners, load requests ask for it to be
     * read from file, and fetch requests ask the server for it at an expected version. All three
     * match by type, and by id only for type 3.
     */
    public final Vector<PendingRequest> userLoadRequests = new Vector<>(3);
    public final Vector<PendingRequest> loadRequests = new Vector<>(3);
    /**
     * Below 5, member lists with version 0 get version 1 on load and fetch; from 5 up, loaded
     * member lists without user ids are discarded and reloaded.
     */
    public int protocolVersion = 5;
    public final Vector<PendingRequest> fetchRequests = new Vector<>(3);
    public final FlushTimer flushTimer = new FlushTimer();

    /**
     * Registers a DbObserver as the database's listener and a ServiceListener as the syncer's
     * target, so both report back into this cache. The marker must be an EncryptedDatabase or the
     * cast fails.
     */
    public ListCache(EventQueue eventQueue, Marker marker, TimerTypes timerTypes, Chunks chunks, CryptoProvider cryptoProvider, ResponseParser responseParser, TransactionProcessor transactionProcessor) {
        this.taskRunner = eventQueue;
        this.dbStore = marker;
        this.scheduler = timerTypes;
        this.listFileCodec = responseParser;
        this.network = transactionProcessor;
        DbObserver dbObserver = new DbObserver();
        ((EncryptedDatabase) marker).listener = dbObserver;
        this.listService = new ListSyncer(chunks, responseParser, cryptoProvider, transactionProcessor);
        this.listService.target = new ServiceListener();
    }

    /**
     * Clears all pending work, then queues a file load plus a user load for contacts and then
     * groups, so contacts are read from file first. Member lists are loaded only on demand through
     * loadList.
     */
    public final void start3() {
        DebugLog.debug0(8, "LC: start");
        this.loadRequests.clear();
        this.userLoadRequests.clear();
        this.fetchRequests.clear();
        queueLoad(0, 0);
        queueUserLoad(0, 0);
        queueLoad(1, 0);
        queueUserLoad(1, 0);
        process();
    }

    public final void addListener(ListListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Queues the member list of group i for loading and for handing to listeners. Always returns
     * true, even when the machine is busy and the work waits for a later process() call.
     */
    public final boolean loadList(int i) {
        DebugLog.debug3(8, "LC: LoadList: ", 3, ":", i);
        queueLoad(3, i);
        queueUserLoad(3, i);
        process();
        return true;
    }

    public final int currentStateId() {
        return this.state.stateId();
    }

    /**
     * Builds the name used in log lines and file names: type 0 gives contacts, 1 gives groups, any
     * other type gives members plus the id. For example, (3, 42) gives members-42, stored as
     * members-42.txt.
     */
    public final String listDescription(int i, int i2) {
        switch (i) {
            case 0:
                return "contacts";
            case 1:
                return "groups";
            default:
                return "members-" + i2;
        }
    }

    /**
     * Only member lists pass their group id; other lists pass 0, which listDescription ignores for
     * types 0 and 1.
     */
    public static String listName(ListCache listCache, List list) {
        return listCache.listDescription(list.type, list instanceof GroupMemberList ? ((GroupMemberList) list).id : 0);
    }

    /**
     * Maps ids 0 to 3 onto idle, load, store and fetch. An unknown id leaves the state unchanged,
     * but listeners are still told about it.
     */
    public final void setState(int i) {
        DebugLog.debug3(4, "LC: StateChange: ", this.state.stateId(), "->", i);
        switch (i) {
            case 0:
                this.state = this.idleState;
                break;
            case 1:
                this.state = this.loadState;
                break;
            case 2:
                this.state = this.storeState;
                break;
            case 3:
                this.state = this.fetchState;
                break;
        }
        Iterator<ListListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onStateChanged(i);
        }
    }

    /**
     * For contacts and groups the id is ignored, so (1, 5) matches a queued (1, 0); only member
     * lists (type 3) compare ids.
     */
    public final boolean hasLoadRequest(int i, int i2) {
        for (PendingRequest pendingRequest : this.loadRequests) {
            if (pendingRequest.type == i && (i != 3 || pendingRequest.id == i2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicates under the matching rule of hasLoadRequest are dropped, so repeated calls leave a
     * single request.
     */
    public final void queueLoad(int i, int i2) {
        if (hasLoadRequest(i, i2)) {
            return;
        }
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.type = i;
        pendingRequest.id = i2;
        this.loadRequests.add(pendingRequest);
    }

    /**
     * Removes only the first match and returns at once, so the loop never continues over the
     * changed vector.
     */
    public final void removeLoadRequest(int i, int i2) {
        for (PendingRequest pendingRequest : this.loadRequests) {
            if (pendingRequest.type == i && (i != 3 || pendingRequest.id == i2)) {
                this.loadRequests.remove(pendingRequest);
                return;
            }
        }
    }

    public final boolean hasUserLoadRequest(int i, int i2) {
        for (PendingRequest pendingRequest : this.userLoadRequests) {
            if (pendingRequest.type == i && (i != 3 || pendingRequest.id == i2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same duplicate rule as queueLoad, applied to the user load queue.
     */
    public final void queueUserLoad(int i, int i2) {
        if (hasUserLoadRequest(i, i2)) {
            return;
        }
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.type = i;
        pendingRequest.id = i2;
        this.userLoadRequests.add(pendingRequest);
    }

    public final void removeUserLoadRequest(int i, int i2) {
        for (PendingRequest pendingRequest : this.userLoadRequests) {
            if (pendingRequest.type == i && (i != 3 || pendingRequest.id == i2)) {
                this.userLoadRequests.remove(pendingRequest);
                return;
            }
        }
    }

    /**
     * Keeps the version of the first request for a list. A later call for the same list with
     * another version is dropped, so LoadState compares a loaded file against the first requested
     * version.
     */
    public final void queueFetch(int i, int i2, int i3) {
        if (findFetchRequest(i, i2) != null) {
            return;
        }
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.type = i;
        pendingRequest.id = i2;
        pendingRequest.version = i3;
        this.fetchRequests.add(pendingRequest);
    }

    public final PendingRequest findFetchRequest(int i, int i2) {
        for (PendingRequest pendingRequest : this.fetchRequests) {
            if (pendingRequest.type == i && (i != 3 || pendingRequest.id == i2)) {
                return pendingRequest;
            }
        }
        return null;
    }

    /**
     * Returns right after the removal, so the iterator is never advanced over the changed vector.
     */
    public static void removeFetchRequest(ListCache listCache, int i, int i2) {
        Iterator<PendingRequest> it = listCache.fetchRequests.iterator();
        while (it.hasNext()) {
            PendingRequest next = it.next();
            if (next.type == i && (i != 3 || next.id == i2)) {
                listCache.fetchRequests.remove(next);
                return;
            }
        }
    }

    /**
     * Gives each contact-on-channel group the username and blocked flag of its contact. A group
     * still named COCL plus digits has its uid parsed from the name, so COCL1234 looks up contact
     * 1234 and takes that contact's name. After that the stored uid is used. Returns true only if
     * some entry changed, and returns false at once when either list is missing.
     */
    public static boolean bundleContactsWithGroups(ListCache listCache) {
        if (listCache.contacts == null || listCache.groups == null) {
            return false;
        }
        DebugLog.debug0(8, "LC: bundleContactsWithGroups");
        boolean z = false;
        GroupList.GroupListIterator it = listCache.groups.iterator();
        while (it.hasNext()) {
            GroupList.Entry next = it.next();
            if (next != null && next.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST) {
                if (!next.name.startsWith("COCL")) {
                    // Groups already renamed refresh their name and blocked flag from the stored
                    // uid; a uid of 0 or less means no contact is attached.
                    if (next.uid > 0) {
                        ContactList.Entry entryByUid2 = listCache.contacts.getEntryByUid(next.uid);
                        if (entryByUid2 == null) {
                            DebugLog.debug3(2, "LC: Could not find contact ", next.uid, " for COCL gid=", next.id);
                        } else {
                            DebugLog.debug1(32, "LC: Found contact ", entryByUid2.username);
                            next.name = entryByUid2.username;
                            next.blocked = entryByUid2.blocked;
                            z = true;
                        }
                    } else {
                        DebugLog.debug1(2, "LC: No contact set for COCL gid=", next.id);
                    }
                } else {
                    // The contact's uid follows the "COCL" prefix in the group name
                    int i = 0;
                    // A suffix that is not a number leaves i at 0, so the group is skipped without
                    // renaming.
                    try {
                        i = Integer.parseInt(next.getName().substring(4));
                    } catch (Exception e) {
                    }
                    if (i > 0) {
                        DebugLog.debug3(8, "LC: Rename COCL group ", next.name, " -> ", i);
                        ContactList.Entry entryByUid = listCache.contacts.getEntryByUid(i);
                        if (entryByUid == null) {
                            DebugLog.debug3(2, "LC: Could not find contact ", i, " for COCL gid=", next.id);
                        } else {
                            DebugLog.debug1(32, "LC: Found contact ", entryByUid.username);
                            next.name = entryByUid.username;
                            next.uid = i;
                            next.blocked = entryByUid.blocked;
                            z = true;
                        }
                    }
                }
            }
        }
        return z;
    }

    /**
     * Takes a list type, id and the server's current version, and does nothing when the cached
     * copy already has that version. Otherwise it queues a fetch at that version and, when nothing
     * is cached, a file load too, so a file holding that version cancels the fetch. For example,
     * cached groups at version 4 with i3 = 5 queue a fetch of groups at version 5.
     */
    public final void requestIfStale(int i, int i2, int i3) {
        if (i == 0) {
            if (this.contacts == null || this.contacts.version != i3) {
                if (this.contacts == null) {
                    queueLoad(i, i);
                }
                DebugLog.debug1(8, "LC: Need to fetch contact list version=", i3);
                queueFetch(i, i2, i3);
                process();
                return;
            }
            return;
        }
        if (i == 1) {
            if (this.groups == null || this.groups.version != i3) {
                if (this.groups == null) {
                    queueLoad(i, i);
                }
                DebugLog.debug1(8, "LC: Need to fetch group list version=", i3);
                queueFetch(i, i2, i3);
                process();
                return;
            }
            return;
        }
        // Any type other than 0 or 1 is treated as a member list and looked up by group id i2.
        GroupMemberList groupMemberList = this.memberLists.get(Integer.valueOf(i2));
        if (groupMemberList == null || groupMemberList.version != i3) {
            if (groupMemberList == null) {
                queueLoad(i, i2);
            }
            DebugLog.debug3(8, "LC: Need to fetch group member list=", i2, " version=", i3);
            queueFetch(i, i2, i3);
            process();
        }
    }

    /**
     * Runs in two phases. First, each user load request whose list is at hand is answered through
     * a queued ListLoadedTask. Then, only when idle, it starts at most one piece of work in
     * priority order: the first file load, then (once configured) the first fetch, then answering
     * the remaining user requests directly, then storing the first list with dirtyState 1. Each
     * state callback calls process() again, so the queues empty one step at a time.
     */
    public final void process() {
        DebugLog.debug0(64, "LC: process");
        // Iterates over a copy because matched requests are removed from the vector inside the
        // loop.
        for (PendingRequest pendingRequest : this.userLoadRequests.toArray(new PendingRequest[0])) {
            List list = null;
            // Set when the list was already cached rather than created as a placeholder
            boolean z = false;
            if (pendingRequest.type == 0) {
                list = this.contacts;
                z = true;
            } else if (pendingRequest.type == 1) {
                list = this.groups;
                z = true;
            } else {
                GroupMemberList groupMemberList = this.memberLists.get(Integer.valueOf(pendingRequest.id));
                // A missing member list gets an empty placeholder named after its group, or
                // Unknown, and is kept in memberLists. No request is removed, so listeners get
                // something to show while the real list is loaded or fetched.
                if (groupMemberList == null) {
                    DebugLog.debug0(8, "LC: create temp list for group members");
                    groupMemberList = new GroupMemberList();
                    groupMemberList.id = pendingRequest.id;
                    if (this.groups != null) {
                        GroupList.Entry entryByGid = this.groups.getEntryByGid(groupMemberList.id);
                        if (entryByGid != null) {
                            groupMemberList.name = entryByGid.name;
                        } else {
                            groupMemberList.name = "Unknown";
                        }
                    } else {
                        groupMemberList.name = "Unknown";
                    }
                    groupMemberList.dirtyState = 0;
                    this.memberLists.put(Integer.valueOf(pendingRequest.id), groupMemberList);
                } else {
                    z = true;
                }
                // A cached member list with version 0 is not handed out here.
                if (z && groupMemberList.version == 0) {
                    DebugLog.debug0(2, "LC: Bug7324 skip fake list");
                } else {
                    list = groupMemberList;
                }
            }
            if (list != null) {
                // For a cached list the pending file load is no longer needed. The user request
                // stays only while a fetch is pending, so listeners hear again when the newer list
                // arrives.
                if (z) {
                    if (hasLoadRequest(pendingRequest.type, pendingRequest.id)) {
                        removeLoadRequest(pendingRequest.type, pendingRequest.id);
                    }
                    if (findFetchRequest(pendingRequest.type, pendingRequest.id) == null) {
                        this.userLoadRequests.remove(pendingRequest);
                    }
                }
                this.taskRunner.post(new ListLoadedTask(list));
            }
        }
        // Everything below starts or finishes work and needs the idle state; a busy state returns
        // here, and its own callback calls process() later.
        if (this.state.stateId() != 0) {
            DebugLog.debug1(2, "LC: ListCache not idle: ", String.valueOf(this.state.stateId()));
            return;
        }
        if (this.loadRequests.size() > 0) {
            // Only the first load starts; the others wait until the load callback calls process()
            // again.
            PendingRequest firstElement = this.loadRequests.firstElement();
            DebugLog.debug3(8, "LC: Need to load list ", firstElement.type, ":", firstElement.id);
            if (!this.state.loadList(firstElement.type, firstElement.id)) {
                DebugLog.debug0(1, "LC: Aieee! LC already busy!");
                return;
            }
            return;
        }
        // Without configuration neither fetches nor stores run, though the file loads above still
        // do.
        if (!this.configured) {
            DebugLog.debug0(8, "LC: no config yet.");
            return;
        }
        if (this.fetchRequests.size() > 0) {
            DebugLog.debug0(8, "LC: process fetchRequests");
            PendingRequest fetchRequest = this.fetchRequests.firstElement();
            if (!this.state.fetchList(fetchRequest.type, fetchRequest.id)) {
                DebugLog.debug0(1, "LC: Aieee! LC already busy!");
                return;
            }
            return;
        }
        // Reached only when no loads or fetches are pending. Each remaining user request is
        // removed and answered now: listeners get the cached list, or onListError with code 0 when
        // the list is missing or has version 0.
        while (this.userLoadRequests.size() > 0) {
            PendingRequest userRequest = this.userLoadRequests.firstElement();
            this.userLoadRequests.remove(userRequest);
            DebugLog.debug3(8, "LC: process userLoadRequest: ", userRequest.type, ":", userRequest.id);
            List readyList = null;
            if (userRequest.type == 0) {
                readyList = this.contacts;
            } else if (userRequest.type == 1) {
                readyList = this.groups;
            } else {
                readyList = this.memberLists.get(Integer.valueOf(userRequest.id));
                if (readyList != null && readyList.version == 0) {
                    DebugLog.debug0(2, "LC: Bug7324 skip fake list");
                    readyList = null;
                }
            }
            if (readyList == null) {
                Iterator<ListListener> it = this.listeners.iterator();
                while (it.hasNext()) {
                    it.next().onListError(0, userRequest.type, userRequest.id);
                }
            } else {
                Iterator<ListListener> readyIterator = this.listeners.iterator();
                while (readyIterator.hasNext()) {
                    readyIterator.next().onListReady(readyList);
                }
            }
        }
        // Stores at most one list per call: contacts first, then groups, then the first dirty
        // member list in hashtable order. Lists with dirtyState 2, whose store failed, are not
        // picked here.
        if (this.contacts != null && this.contacts.dirtyState == 1) {
            if (!this.state.storeList(this.contacts)) {
                DebugLog.debug0(1, "LC: Aieee! LC already busy!");
                return;
            }
            return;
        }
        if (this.groups != null && this.groups.dirtyState == 1) {
            if (!this.state.storeList(this.groups)) {
                DebugLog.debug0(1, "LC: Aieee! LC already busy!");
                return;
            }
            return;
        }
        Enumeration<Integer> keys = this.memberLists.keys();
        while (keys.hasMoreElements()) {
            Integer nextElement = keys.nextElement();
            GroupMemberList groupMemberList = this.memberLists.get(nextElement);
            if (groupMemberList != null && groupMemberList.dirtyState == 1) {
                if (!this.state.storeList(groupMemberList)) {
                    DebugLog.debug0(1, "LC: Aieee! LC already busy!");
                    return;
                }
                return;
            }
        }
    }

    /**
     * One queued unit of work. version is set only for fetch requests and holds the version the
     * server reported.
     */
    public static final class PendingRequest {
        public int type;
        public int id;
        public int version;

        public PendingRequest() {
        }
    }

    /**
     * onListError receives an error code, the list type and the id. The codes sent here are 0 for
     * a missing list or fetch error 1, 2 for a failed store, 4 for fetch error 2, and 3 for any
     * other fetch error.
     */
    public interface ListListener {
        void onStateChanged(int i);

        void onListReady(List list);

        void onListError(int i, int i2, int i3);
    }

    /**
     * Hands a list to listeners later, from the event queue, rather than from inside process().
     */
    public final class ListLoadedTask extends EventQueue.QueuedEvent {
        public final List list;

        public ListLoadedTask(List list) {
            this.list = list;
        }

        @Override
        public final void process() {
            Iterator<ListListener> it = ListCache.this.listeners.iterator();
            while (it.hasNext()) {
                it.next().onListReady(this.list);
            }
        }
    }

    /**
     * The only state that starts work. Each command records the target list in currentType and
     * currentId, switches state, then starts the background operation whose result arrives at the
     * new state.
     */
    public final class IdleState extends ListState {
        public IdleState() {
            super();
        }

        @Override
        public final int stateId() {
            return 0;
        }

        @Override
        public final boolean fetchList(int i, int i2) {
            DebugLog.debug3(8, "LC: IdleState fetchList: ", i, ":", i2);
            ListCache.this.currentType = i;
            // For contacts and groups currentId becomes the type itself, which fits the queue rule
            // that ignores ids for those types.
            ListCache.this.currentId = (i == 0 || i == 1) ? i : i2;
            ListCache.this.setState(3);
            ListSyncer listSyncer = ListCache.this.listService;
            DebugLog.debug5(8, "LS3: getList: ", i, ":", i2, ", lsv=", listSyncer.retryCount);
            // The request names the list and, for member lists only, the group id. It also sends
            // the syncer's retry count and the session's transaction nonce as a hex string.
            String str = i == 0 ? "contacts" : i == 1 ? "groups" : "members";
            int requestId = i == 0 ? 0 : i == 1 ? 0 : i2;
            WebserviceRequest webserviceRequest = new WebserviceRequest(new ListRequest(str, requestId, listSyncer.retryCount), Helpers.toHexString(((VoicePrivacyBridge) listSyncer.session).getTransactionNonce()));
            ListSyncer.SyncTask requestTransaction = listSyncer.new SyncTask(listSyncer.parser.packWebserviceRequest(webserviceRequest));
            // The transaction type is the list type plus a fixed offset, so contacts, groups and
            // member lists get distinct transaction types.
            requestTransaction.type = i + 12288;
            listSyncer.transactionProcessor.addTransaction(requestTransaction);
            return true;
        }

        @Override
        public final boolean loadList(int i, int i2) {
            DebugLog.debug3(8, "LC: IdleState loadList: ", i, ":", i2);
            ListCache.this.currentType = i;
            ListCache.this.currentId = (i == 0 || i == 1) ? i : i2;
            ListCache.this.setState(1);
            // Reads a file such as groups.txt. If the database already has a reader running, a
            // ReaderBusyNotifier thread is started instead of a second reader, and the state stays
            // in load until a callback arrives.
            String fileName = ListCache.this.listDescription(i, i2) + ".txt";
            EncryptedDatabase database = (EncryptedDatabase) ListCache.this.dbStore;
            if (database.readerTask != null) {
                Debugger.i("RDB", AppUtils.newStringBuilder("DB: Busy: ").append(database.readerTask).toString());
                new Thread(new ReaderBusyNotifier(database)).start();
            } else {
                database.readerTask = database.new ReaderTask(database, fileName);
                new Thread(database.readerTask).start();
            }
            return true;
        }

        @Override
        public final boolean storeList(List list) {
            String listName = ListCache.listName(ListCache.this, list);
            // The log call also assigns list.type to currentType, so moving or dropping this line
            // changes the state machine.
            DebugLog.debug4(8, "LC: IdleState storeList: ", listName, "(", ListCache.this.currentType = list.type, ")");
            if (list instanceof GroupMemberList) {
                ListCache.this.currentId = ((GroupMemberList) list).id;
            } else {
                ListCache.this.currentId = list.type;
            }
            ListCache.this.setState(2);
            String packListFile = ListCache.this.listFileCodec.packListFile(list);
            DebugLog.debug1(32, "LC: packed list data: ", packListFile);
            // A null packing result and a busy writer both fall through to the failure path below.
            if (packListFile != null) {
                String fileName = listName + ".txt";
                byte[] bytes = packListFile.getBytes();
                EncryptedDatabase database = (EncryptedDatabase) ListCache.this.dbStore;
                boolean started;
                if (database.writerTask != null) {
                    Debugger.i("RDB", AppUtils.newStringBuilder("DB: Busy: ").append(database.writerTask).toString());
                    started = false;
                } else {
                    database.writerTask = database.new WriterTask(database, fileName, bytes);
                    new Thread(database.writerTask).start();
                    started = true;
                }
                if (started) {
                    return true;
                }
            }
            DebugLog.debug0(1, "LC: Failed to packList");
            // dirtyState 2 marks the store as failed, so process() does not pick the same list
            // again right away. The state returns to idle, and process() logs the false result and
            // stops.
            list.dirtyState = 2;
            ListCache.this.currentType = -1;
            ListCache.this.currentId = -1;
            ListCache.this.setState(0);
            return false;
        }
    }

    /**
     * Waits for the file read started by IdleState.loadList. Every outcome drops the load request
     * and returns to idle, and any failure queues a fetch at version 0 in its place.
     */
    public final class LoadState extends ListState {
        public LoadState() {
            super();
        }

        @Override
        public final int stateId() {
            return 1;
        }

        @Override
        public final void onLoadFileComplete(byte[] bArr) {
            // A null parse result means the file content could not be used, so the list is fetched
            // from the server instead.
            List parseListFile = ListCache.this.listFileCodec.parseListFile(new String(bArr), ListCache.this.currentType);
            if (parseListFile == null) {
                ListCache.this.removeLoadRequest(ListCache.this.currentType, ListCache.this.currentId);
                ListCache.this.queueFetch(ListCache.this.currentType, ListCache.this.currentId, 0);
                ListCache.this.currentType = -1;
                ListCache.this.currentId = -1;
                ListCache.this.setState(0);
                ListCache.this.process();
                return;
            }
            // For member lists the group id must also equal currentId. On a mismatch the parsed
            // list is discarded, the load request is dropped and a fetch is queued in its place.
            if (parseListFile.type != ListCache.this.currentType || (parseListFile.type == 3 && ((GroupMemberList) parseListFile).id != ListCache.this.currentId)) {
                Integer num = parseListFile.type;
                Integer expectedType = ListCache.this.currentType;
                Integer parsedType = parseListFile.type;
                DebugLog.debug7(1, "LC: Got different list than we expected, type:", num, "!=", expectedType, ", gid:", parsedType == 3 ? Integer.valueOf(((GroupMemberList) parseListFile).id) : Integer.valueOf(parseListFile.type), "!=", Integer.valueOf(ListCache.this.currentId));
                ListCache.this.removeLoadRequest(ListCache.this.currentType, ListCache.this.currentId);
                ListCache.this.queueFetch(ListCache.this.currentType, ListCache.this.currentId, 0);
                ListCache.this.currentType = -1;
                ListCache.this.currentId = -1;
                ListCache.this.setState(0);
                ListCache.this.process();
                return;
            }
            // The file copy is clean because it matches what is on disk.
            ListCache.this.removeLoadRequest(ListCache.this.currentType, ListCache.this.currentId);
            parseListFile.dirtyState = 0;
            PendingRequest findFetchRequest = ListCache.this.findFetchRequest(ListCache.this.currentType, ListCache.this.currentId);
            // A pending fetch for the same version is cancelled. A fetch queued for version 7 is
            // dropped when the file holds version 7, but kept when the file holds 6.
            if (findFetchRequest != null && findFetchRequest.version == parseListFile.version) {
                DebugLog.debug5(8, "LC: Cancel fetchRequest for list ", ListCache.this.currentType, ":", ListCache.this.currentId, " because we loaded current version ", parseListFile.version);
                ListCache.removeFetchRequest(ListCache.this, ListCache.this.currentType, ListCache.this.currentId);
            }
            int id = ListCache.this.currentType;
            if (ListCache.this.currentType == 0 && (parseListFile instanceof ContactList)) {
                ListCache.this.contacts = (ContactList) parseListFile;
            } else if (ListCache.this.currentType == 1 && (parseListFile instanceof GroupList)) {
                ListCache.this.groups = (GroupList) parseListFile;
                // Group types are set before bundling because bundleContactsWithGroups selects
                // groups by type, and sorting runs after the renaming.
                ListCache.this.groups.updateGroupTypes();
                ListCache.bundleContactsWithGroups(ListCache.this);
                ListCache.this.groups.sort();
            } else {
                // Under protocol versions below 5, a member list with version 0 is raised to 1 so
                // process() does not skip it.
                if (parseListFile.version == 0 && ListCache.this.protocolVersion < 5) {
                    DebugLog.debug1(2, "LC: List is bad. Fix it. version==0, id=", ListCache.this.currentId);
                    parseListFile.version = 1;
                }
                boolean z = true;
                GroupMemberList groupMemberList = (GroupMemberList) parseListFile;
                id = groupMemberList.id;
                if (ListCache.this.protocolVersion >= 5) {
                    // A cached member list without user IDs is outdated, unless its group has initiate type 3
                    GroupMemberList.Entry item = groupMemberList.getEntry(0);
                    // Only the first entry is checked; when getEntry(0) returns null the list is
                    // kept.
                    if (item != null && item.userId == 0) {
                        if (ListCache.this.groups != null) {
                            GroupList.Entry entryByGid = ListCache.this.groups.getEntryByGid(id);
                            if (entryByGid != null && entryByGid.initiateType == GroupList.InitiateType.BROADCAST) {
                                z = false;
                            }
                        }
                    } else {
                        z = false;
                    }
                    // The file is deleted, a load and a user load are queued again for the group,
                    // and the parsed list is not cached.
                    if (z) {
                        DebugLog.debug2(2, "LC: No UserIDs in group member list, gid=", Integer.valueOf(id), ". Dump and re-fetch");
                        ((EncryptedDatabase) ListCache.this.dbStore).deleteFile(ListCache.listName(ListCache.this, parseListFile) + ".txt");
                        ListCache.this.queueLoad(3, id);
                        ListCache.this.queueUserLoad(3, id);
                    } else {
                        ListCache.this.memberLists.put(Integer.valueOf(id), groupMemberList);
                    }
                } else {
                    ListCache.this.memberLists.put(Integer.valueOf(id), groupMemberList);
                }
            }
            DebugLog.debug5(32, "LC: ListData: ", parseListFile.name, "(", id, "), version=", parseListFile.version);
            // Each member list load sets the flush timer to 300000 ms, which is five minutes.
            if (ListCache.this.currentType == 3) {
                ((AlarmTimerManager) ListCache.this.scheduler).setTimer(ListCache.this.flushTimer, 300000L);
            }
            ListCache.this.currentType = -1;
            ListCache.this.currentId = -1;
            ListCache.this.setState(0);
            ListCache.this.process();
        }

        /**
         * Any database error while loading drops the load and queues a fetch at version 0 in its
         * place.
         */
        @Override
        public final void onDbError(int i, String str) {
            DebugLog.debug3(1, "LC: LoadState Error: ", i, ": ", str);
            ListCache.this.removeLoadRequest(ListCache.this.currentType, ListCache.this.currentId);
            ListCache.this.queueFetch(ListCache.this.currentType, ListCache.this.currentId, 0);
            ListCache.this.currentType = -1;
            ListCache.this.currentId = -1;
            ListCache.this.setState(0);
            ListCache.this.process();
        }
    }

    /**
     * Waits for the file write started by IdleState.storeList, then updates the dirtyState of the
     * list named by currentType and currentId.
     */
    public final class StoreState extends ListState {
        public StoreState() {
            super();
        }

        @Override
        public final int stateId() {
            return 2;
        }

        @Override
        public final void onStoreFileComplete() {
            DebugLog.debug3(8, "LC: storeFileComplete type=", ListCache.this.currentType, ", gid=", ListCache.this.currentId);
            // The list is looked up again here rather than held, so only the list currently cached
            // under that type and id is marked clean.
            if (ListCache.this.currentType == 0) {
                if (ListCache.this.contacts != null) {
                    ListCache.this.contacts.dirtyState = 0;
                }
            } else if (ListCache.this.currentType == 1) {
                if (ListCache.this.groups != null) {
                    ListCache.this.groups.dirtyState = 0;
                }
            } else {
                GroupMemberList groupMemberList = ListCache.this.memberLists.get(Integer.valueOf(ListCache.this.currentId));
                if (groupMemberList != null) {
                    groupMemberList.dirtyState = 0;
                }
            }
            ListCache.this.currentType = -1;
            ListCache.this.currentId = -1;
            ListCache.this.setState(0);
            ListCache.this.process();
        }

        @Override
        public final void onDbError(int i, String str) {
            DebugLog.debug3(1, "LC: StoreState Error: ", i, ": ", str);
            // A failed write leaves dirtyState 2, which process() does not store again. Listeners
            // are told, with error code 2, only when the database error code is 1.
            if (ListCache.this.currentType == 0 && ListCache.this.contacts != null) {
                ListCache.this.contacts.dirtyState = 2;
            } else if (ListCache.this.currentType == 1 && ListCache.this.groups != null) {
                ListCache.this.groups.dirtyState = 2;
            } else {
                GroupMemberList groupMemberList = ListCache.this.memberLists.get(Integer.valueOf(ListCache.this.currentId));
                if (groupMemberList != null) {
                    groupMemberList.dirtyState = 2;
                }
            }
            if (i == 1) {
                Iterator<ListListener> it = ListCache.this.listeners.iterator();
                while (it.hasNext()) {
                    it.next().onListError(2, ListCache.this.currentType, ListCache.this.currentId);
                }
            }
            ListCache.this.currentType = -1;
            ListCache.this.currentId = -1;
            ListCache.this.setState(0);
            ListCache.this.process();
        }
    }

    /**
     * Waits for the web service reply to IdleState.fetchList. A matching list replaces the cached
     * copy and is queued for storing and handing out, while a mismatched one is discarded.
     */
    public final class FetchState extends ListState {
        public FetchState() {
            super();
        }

        @Override
        public final int stateId() {
            return 3;
        }

        @Override
        public final void onFetchError(int i, String str) {
            DebugLog.debug3(1, "LC: FetchError: ", i, ": ", str);
            // Network states 2 and 3 are treated as pausing or paused: the fetch request stays
            // queued for a later attempt and no error is reported.
            if (ListCache.this.network.state == 3 || ListCache.this.network.state == 2) {
                DebugLog.debug0(2, "LC: TP pausing or paused in fetch error. ignore and wait for unpause");
            } else {
                ListCache.removeFetchRequest(ListCache.this, ListCache.this.currentType, ListCache.this.currentId);
                // Listeners are told only when a user load is waiting for this list. Fetch error 1
                // maps to listener code 0, 2 to 4, and any other to 3.
                if (ListCache.this.hasUserLoadRequest(ListCache.this.currentType, ListCache.this.currentId)) {
                    ListCache.this.removeUserLoadRequest(ListCache.this.currentType, ListCache.this.currentId);
                    int errorCode = 3;
                    if (i == 1) {
                        errorCode = 0;
                    } else if (i == 2) {
                        errorCode = 4;
                    }
                    Iterator<ListListener> it = ListCache.this.listeners.iterator();
                    while (it.hasNext()) {
                        it.next().onListError(errorCode, ListCache.this.currentType, ListCache.this.currentId);
                    }
                }
            }
            ListCache.this.currentType = -1;
            ListCache.this.currentId = -1;
            ListCache.this.setState(0);
            ListCache.this.process();
        }

        @Override
        public final void onListFetched(List list) {
            DebugLog.debug6(32, "LC: FetchState listFetched: ", list.name, " (", ListCache.this.currentType, ":", ListCache.this.currentId, ")");
            // A list of another type, or a member list for another group, is discarded without
            // touching the queues, so its fetch request stays queued.
            if (list.type != ListCache.this.currentType) {
                DebugLog.debug3(2, "LC: Warning fetch list type does not match currentType: ", list.type, " != ", ListCache.this.currentType);
            } else if (list.type != 3 || ((GroupMemberList) list).id == ListCache.this.currentId) {
                // The fetched list replaces the cached one. dirtyState 1 makes process() write it
                // to file, and the queued user load makes listeners receive it.
                ListCache.removeFetchRequest(ListCache.this, ListCache.this.currentType, ListCache.this.currentId);
                ListCache.this.queueUserLoad(ListCache.this.currentType, ListCache.this.currentId);
                list.dirtyState = 1;
                if (ListCache.this.currentType == 0 && (list instanceof ContactList)) {
                    ListCache.this.contacts = (ContactList) list;
                    // Scans all pending fetches for a group fetch.
                    Iterator<PendingRequest> it = ListCache.this.fetchRequests.iterator();
                    boolean z = false;
                    while (it.hasNext()) {
                        if (it.next().type == 1) {
                            z = true;
                        }
                    }
                    // Without a pending group fetch, renamed contact groups must be handed out again
                    if (!z && ListCache.bundleContactsWithGroups(ListCache.this)) {
                        ListCache.this.queueUserLoad(1, 0);
                    }
                } else if (ListCache.this.currentType == 1 && (list instanceof GroupList)) {
                    ListCache.this.groups = (GroupList) list;
                    ListCache.this.groups.updateGroupTypes();
                    ListCache.bundleContactsWithGroups(ListCache.this);
                    ListCache.this.groups.sort();
                } else {
                    if (list.version == 0 && ListCache.this.protocolVersion < 5) {
                        DebugLog.debug1(2, "LC: List is bad. Fix it. version==0, id=", ListCache.this.currentId);
                        list.version = 1;
                    }
                    GroupMemberList groupMemberList = (GroupMemberList) list;
                    int id = groupMemberList.id;
                    // Any older member list for the same group is removed before the new one is
                    // put in.
                    GroupMemberList groupMemberList2 = ListCache.this.memberLists.get(Integer.valueOf(id));
                    if (groupMemberList2 != null) {
                        ListCache.this.memberLists.remove(Integer.valueOf(groupMemberList2.id));
                    }
                    ListCache.this.memberLists.put(Integer.valueOf(groupMemberList.id), groupMemberList);
                }
                // Each member list fetch sets the flush timer to five minutes.
                if (ListCache.this.currentType == 3) {
                    ((AlarmTimerManager) ListCache.this.scheduler).setTimer(ListCache.this.flushTimer, 300000L);
                }
            } else {
                DebugLog.debug3(2, "LC: Warning fetch list id does not match currentGid: ", ((GroupMemberList) list).id, " != ", ListCache.this.currentId);
            }
            ListCache.this.currentType = -1;
            ListCache.this.currentId = -1;
            ListCache.this.setState(0);
            ListCache.this.process();
        }
    }

    /**
     * When it fires, every member list with dirtyState 0 is dropped from memberLists. Lists with
     * dirtyState 1 or 2 stay, and contacts and groups are never flushed.
     */
    public final class FlushTimer extends TimerTypes.TimerTask2 {
        public FlushTimer() {
            this.name = "Flush Timer";
        }

        @Override
        public final void expired() {
            DebugLog.debug0(8, "LC: Flush list cache");
            java.util.Hashtable<Integer, GroupMemberList> hashtable = ListCache.this.memberLists;
            Enumeration<Integer> keys = hashtable.keys();
            while (keys.hasMoreElements()) {
                Integer nextElement = keys.nextElement();
                GroupMemberList groupMemberList = hashtable.get(nextElement);
                if (groupMemberList != null && groupMemberList.dirtyState == 0) {
                    DebugLog.debug4(32, "LC: Flush list ", groupMemberList.name, "(", Integer.valueOf(groupMemberList.id), ")");
                    hashtable.remove(nextElement);
                }
            }
        }
    }

    /**
     * Default handlers: commands return false and events are ignored with a log line. Each state
     * overrides only what it accepts, so an event that arrives in the wrong state has no effect.
     */
    public abstract static class ListState {
        public abstract int stateId();

        public ListState() {
        }

        public boolean loadList(int i, int i2) {
            DebugLog.debug5(2, "LC: State(", stateId(), ") ignore loadList: ", i, ":", i2);
            return false;
        }

        public void onLoadFileComplete(byte[] bArr) {
            DebugLog.debug2(8, "LC: State(", stateId(), ") ignore loadFileComplete");
        }

        public void onDbError(int i, String str) {
            DebugLog.debug2(8, "LC: State(", stateId(), ") ignore dbError");
        }

        public boolean fetchList(int i, int i2) {
            DebugLog.debug2(2, "LC: State(", stateId(), ") ignore fetchList");
            return false;
        }

        public boolean storeList(List list) {
            DebugLog.debug2(2, "LC: State(", stateId(), ") ignore storeList");
            return false;
        }

        public void onStoreFileComplete() {
            DebugLog.debug2(8, "LC: State(", stateId(), ") ignore storeFileComplete");
        }

        public void onFetchError(int i, String str) {
            DebugLog.debug2(8, "LC: State(", stateId(), ") ignore fetchError");
        }

        public void onListFetched(List list) {
            DebugLog.debug2(8, "LC: State(", stateId(), ") ignore listFetched");
        }
    }

    /**
     * Set as the syncer's target in the constructor, giving the syncer a reference back to this
     * cache.
     */
    public final class ServiceListener implements ListSyncer.SyncTarget {
        public final ListCache listCache = ListCache.this;
    }

    /**
     * Delivers a database error to whichever state is current when the event runs, not when it was
     * posted.
     */
    public final class DbErrorTask extends EventQueue.QueuedEvent {
        public final int code;
        public final String message;

        public DbErrorTask(int i, String str) {
            this.code = i;
            this.message = str;
        }

        @Override
        public final void process() {
            DebugLog.debug3(8, "LC: State(", ListCache.this.state.stateId(), "): dbError: ", this.code);
            ListCache.this.state.onDbError(this.code, this.message);
        }
    }

    /**
     * Forwards a finished write to the current state; only StoreState acts on it.
     */
    public final class SavedTask extends EventQueue.QueuedEvent {
        @Override
        public final void process() {
            ListCache.this.state.onStoreFileComplete();
        }
    }

    /**
     * Forwards the bytes read from file to the current state; only LoadState parses them.
     */
    public final class LoadedTask extends EventQueue.QueuedEvent {
        public final byte[] data;

        public LoadedTask(byte[] bArr) {
            this.data = bArr;
        }

        @Override
        public final void process() {
            ListCache.this.state.onLoadFileComplete(this.data);
        }
    }

    /**
     * Registered as the database listener. Errors are posted to the event queue as a DbErrorTask
     * instead of being handled on the reporting thread, so state changes happen from the queue.
     */
    public final class DbObserver implements Marker.MarkerListener {
        public final ListCache getListCache() {
            return ListCache.this;
        }

        public final void onError(int i, String str) {
            DebugLog.debug3(2, "LC.DbObserver.error: ", String.valueOf(i), ": ", str);
            ListCache.this.taskRunner.post(ListCache.this.new DbErrorTask(i, str));
        }
    }
}
