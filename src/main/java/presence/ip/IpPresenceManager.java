/*
 * Keeps track of presence requests sent through the TransactionManager. Outgoing location,
 * group-presence, presence and event-report packets go through addTransaction, which records each
 * one as a Transaction keyed by message id, sequence and a group or tid value. ServerEventHandler
 * removes entries through completeTransactions when the matching reply arrives, and
 * ConnectionListener removes them when a request fails. ServerEventHandler also answers server
 * requests and passes list and status data to the CoreManager behind presenceListener. Event
 * reports wait in pendingEvents and move to sentEvents one batch at a time, until the idle-update
 * ack clears the batch.
 */
package presence.ip;

import app.audio3.ChannelManager;
import app.audio3.PingAckRunnable;
import app.connection2.SecureConnection;
import app.connection2.TransactionManager;
import app.core.Chunks;
import app.core.DebugLog;
import app.core.LocationListener;
import app.core.TimerTypes;
import app.core2.CoreManager;
import app.core3.AlarmTimerManager;
import app.privaren.LocationTracker;
import app.location.LocationStateBase;
import app.location.LocationStateWithCount;
import app.location.LocationStateWithStats;
import app.location.PacketProtocol;

import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.core.common.SessionState;

import messaging.FirstSyncTask;
import messaging.MessageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public final class IpPresenceManager {

    public final TimerTypes scheduler;
    public final Chunks settings;
    public final PacketProtocol session;
    public final TransactionManager connection;
    /**
     * Must be a LocationTracker when set, because every read casts it; null leaves location out of
     * idle and initial reports.
     */
    public LocationListener locationSource;
    /**
     * Every callback in this class casts this to CoreManager.PresenceCallback, so it has to be set
     * to one before any server event or transaction failure arrives.
     */
    public PresenceListener presenceListener;

    /**
     * Sequence byte for message-49 packets, shared by sendIdleLocation and packSqmReports. It
     * starts at 250 and wraps modulo 256, so the sixth packet uses 255 and the seventh uses 0.
     */
    public int sequenceNumber;
    /**
     * Sequence byte for message-16 presence requests, advanced each time one is sent.
     */
    public int presenceSequence;
    /**
     * Sequence byte for group-presence requests. It advances only when a group-presence reply
     * arrives, so requests sent before a reply reuse the same value.
     */
    public int updateSequence;

    public int sendCount;
    /**
     * Outstanding submitted requests, guarded by synchronizing on the list itself.
     */
    public final ArrayList<Transaction> transactions;
    /**
     * True while the initial location phase is active; onLocationUpdatingChanged is called on each
     * change.
     */
    public boolean initialLocationSent;
    /**
     * Set by sendInitialLocation and never cleared in this class, which keeps the initial report
     * from being started twice.
     */
    public boolean initialReportSent;
    /**
     * When this is set and there is no location source, the next idle-update reply carries one
     * location with no valid bits, and then the flag clears.
     */
    public boolean pendingEmptyLocation;
    public final InitialLocationTimer initialLocationTimer;
    /**
     * Event reports waiting to be packed, in arrival order.
     */
    public final Vector<LocationStateBase> pendingEvents;
    /**
     * Reports packed into the outstanding message-49 packet; while this is non-empty, no further
     * batch is packed.
     */
    public final Vector<LocationStateBase> sentEvents;

    /**
     * The collections and timer are built before ServerEventHandler becomes the session's packet
     * listener and ConnectionListener is registered, so callbacks find them ready.
     */
    public IpPresenceManager(TimerTypes scheduler, Chunks settings, PacketProtocol session, TransactionManager connection) {
        locationSource = null;
        presenceListener = null;
        sequenceNumber = 250;
        presenceSequence = 0;
        updateSequence = 0;
        sendCount = 0;
        transactions = new ArrayList(5);
        initialLocationSent = false;
        initialReportSent = false;
        pendingEmptyLocation = false;
        initialLocationTimer = new InitialLocationTimer();
        pendingEvents = new Vector(10);
        sentEvents = new Vector(10);
        this.scheduler = scheduler;
        this.settings = settings;
        this.session = session;
        session.callListener = new ServerEventHandler();
        this.connection = connection;
        this.connection.addListener(new ConnectionListener());
    }

    /**
     * Sends a message-49 location packet using the next sequenceNumber. It is skipped when the
     * connection is STOPPED or the uid is 65535. It is also skipped while the initial phase is
     * active and a message-49 request is outstanding, so the initial report is not sent twice.
     */
    public static void sendIdleLocation(IpPresenceManager manager) {
        TransactionManager.State cmState = manager.connection.state;
        int cmUid = manager.session.uid;
        if (cmState == TransactionManager.State.STOPPED || cmUid == 65535) {
            DebugLog.debug3(2, "IP: Cannot idle update in state=", cmState, " or with uid=", cmUid);
            return;
        }
        if (!manager.initialLocationSent && manager.hasTransaction(49, -1)) {
            return;
        }
        LocationInfo followMe = null;
        if (manager.locationSource != null) {
            followMe = ((LocationTracker) manager.locationSource).getCurrentLocation(false);
            // Ends the initial phase once its timer is no longer pending, and tells the listener
            // about the change.
            if (!((AlarmTimerManager) manager.scheduler).hasTimer(manager.initialLocationTimer) && manager.initialLocationSent) {
                manager.initialLocationSent = false;
                ((CoreManager.PresenceCallback) manager.presenceListener).onLocationUpdatingChanged(false);
            }
        }
        // Post-increment, then wrap: with sequenceNumber at 255, this packet uses 255 and the
        // field becomes 0.
        int sn = manager.sequenceNumber;
        ++manager.sequenceNumber;
        manager.sequenceNumber %= 256;
        Packet idleLocation = manager.session.buildLocationPacket(sn, followMe);
        // A null packet means nothing is sent or recorded; the listener is asked to resync
        // instead.
        if (idleLocation == null) {
            ((CoreManager.PresenceCallback) manager.presenceListener).onPresenceResync();
            return;
        }
        manager.addTransaction(49, sn, idleLocation, -1);
    }

    /**
     * Starts the initial location phase. It marks the phase active (notifying the listener only on
     * a change), resets the retry count and arms the timer for 20000 ms, after which
     * InitialLocationTimer.expired sends the location. Does nothing without a location source or
     * when it has already run.
     */
    public final void sendInitialLocation() {
        if (locationSource == null || initialReportSent) {
            return;
        }
        DebugLog.debug0(8, "IP: do initial location report");
        initialReportSent = true;
        if (!initialLocationSent) {
            initialLocationSent = true;
            ((CoreManager.PresenceCallback) presenceListener).onLocationUpdatingChanged(true);
        }
        initialLocationTimer.attempts = 0;
        ((AlarmTimerManager) scheduler).setTimer(initialLocationTimer, 20000L);
    }

    /**
     * Finishes every recorded transaction with this message id whose seq equals session and whose
     * gid equals session2; a negative value in either acts as a wildcard. Each match is reported
     * to the connection and removed. For example, completeTransactions(16, -1, -1) clears all
     * message-16 entries.
     */
    public final void completeTransactions(int presId, int session, int session2) {
        DebugLog.debug3(8, "IP: completeTransactions for msgid=", presId, ", seq=", session);
        synchronized (transactions) {
            Iterator<Transaction> trans = transactions.iterator();
            while (trans.hasNext()) {
                Transaction transaction = trans.next();
                if (transaction != null && transaction.msgId == presId && (session < 0 || transaction.seq == session) && (session2 < 0 || transaction.gid == session2)) {
                    DebugLog.debug1(8, "IP: completeTransaction for tid=", transaction.tid);
                    connection.transactionComplete(transaction.tid);
                    trans.remove();
                }
            }
        }
    }

    /**
     * Matches session against the stored gid, not seq; a negative session matches any gid.
     */
    public final boolean hasTransaction(int presId, int session) {
        synchronized (transactions) {
            for (Transaction trans : transactions) {
                if (trans.msgId == presId && (session < 0 || trans.gid == session)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The packet is submitted first and recorded only when the connection returns a non-negative
     * tid. A rejected submission therefore leaves no entry that would make hasTransaction block a
     * retry.
     */
    public final boolean addTransaction(int msgId, int seq, Packet p, int gid) {
        int tid = connection.submitTransaction(p);
        if (tid >= 0) {
            synchronized (transactions) {
                transactions.add(new Transaction(msgId, seq, tid, gid));
                return true;
            }
        }
        return false;
    }

    /**
     * Requests presence for one group. Returns true if a matching request is already outstanding
     * or the new one was submitted. Both paths use updateSequence without advancing it.
     */
    public final boolean sendGroupPresence(int sessionState, int gid, int tid) {
        TransactionManager.State cmState = connection.state;
        int cmUid = session.uid;
        if (cmState == TransactionManager.State.STOPPED || cmUid == 65535) {
            DebugLog.debug3(2, "IP: Cannot get group presence in state=", cmState, " or with uid=", cmUid);
            return false;
        }
        // Protocol 13 and later use message 59 keyed by tid; older versions fall through to
        // message 56 keyed by gid, which carries sessionState.
        if (session.protocolVersion >= 13) {
            if (hasTransaction(59, tid)) {
                return true;
            }
            int sn = updateSequence;
            Packet p;
            if (session.protocolVersion < 13) {
                p = null;
            } else {
                p = new Packet();
                p.pack8(59);
                p.pack8(sn);
                p.pack16(session.uid);
                p.pack32(tid);
            }
            if (p == null) {
                ((CoreManager.PresenceCallback) presenceListener).onPresenceResync();
                return false;
            }
            return addTransaction(59, sn, p, tid);
        }
        if (hasTransaction(56, gid)) {
            return true;
        }
        int sn = updateSequence;
        Packet p = new Packet();
        p.pack8(56);
        p.pack8(sn);
        p.pack16(session.uid);
        p.pack16(gid);
        p.pack8(8);
        p.pack8(52);
        p.pack8(1);
        p.pack32(0);
        p.pack16(sessionState);
        return addTransaction(56, sn, p, gid);
    }

    /**
     * Packs queued event reports into one message-49 packet that starts as a location packet with
     * no location. Runs only when no batch is in flight.
     */
    public final void packSqmReports() {
        TransactionManager.State cmState = connection.state;
        int cmUid = session.uid;
        if (cmState == TransactionManager.State.STOPPED || cmUid == 65535) {
            DebugLog.debug3(2, "IP: Cannot send sqm ies in state=", cmState, " or with uid=", cmUid);
            return;
        }
        if (sentEvents.size() == 0 && pendingEvents.size() > 0) {
            int sn = sequenceNumber;
            ++sequenceNumber;
            sequenceNumber %= 256;
            Packet p = session.buildLocationPacket(sn, null);
            if (p == null) {
                ((CoreManager.PresenceCallback) presenceListener).onPresenceResync();
                return;
            }
            int packedCount = 0;
            boolean fullPacket = false;
            // The loop ends when the queue empties or a report does not fit; a report that does
            // not fit stays at the front of the queue for the next batch.
            while (pendingEvents.size() > 0 && !fullPacket) {
                LocationStateBase ie = pendingEvents.firstElement();
                if (ie instanceof LocationStateWithCount) {
                    LocationStateWithCount callDropIE = (LocationStateWithCount) ie;
                    DebugLog.debug0(8, "IP: pack call drop report");
                    boolean packedOk = true;
                    // Below protocol 12 no bytes are written for the report, yet it is still
                    // counted and moved to sentEvents. Otherwise, a report is rejected when the
                    // space left under 1500 is smaller than its fixed part plus 38 (secure
                    // session) or 27 for a location.
                    if (session.protocolVersion < 12) {
                        packedOk = true;
                    } else if (1500 - p.len < 11 + ((callDropIE.location != null) ? (session.secure ? 38 : 27) : 0)) {
                        packedOk = false;
                    } else {
                        // These fields total 11 if each packN writes N bits (1+1+1+4+1+2+1), which
                        // is the fixed reserve in the size check. With p.len at 1480, 20 bytes
                        // remain, so a report without a location fits and one with a location does
                        // not.
                        p.pack8(10);
                        p.pack8(69);
                        p.pack8(0);
                        p.pack32(callDropIE.lastSample);
                        p.pack8(callDropIE.lastReport);
                        p.pack16(callDropIE.errorCode);
                        p.pack8(callDropIE.count);
                        if (callDropIE.location != null) {
                            // If packLocation fails, the length is rolled back so the report goes
                            // out without a partial location.
                            int lp = p.len;
                            if (!session.packLocation(p, callDropIE.location)) {
                                p.len = lp;
                            }
                        }
                    }
                    fullPacket = !packedOk;
                    if (fullPacket) {
                        continue;
                    }
                    ++packedCount;
                    pendingEvents.remove(ie);
                    sentEvents.add(ie);
                } else if (ie instanceof LocationStateWithStats) {
                    LocationStateWithStats netFailIE = (LocationStateWithStats) ie;
                    DebugLog.debug0(8, "IP: pack network failure report");
                    boolean packedOk = true;
                    if (session.protocolVersion < 12) {
                        packedOk = true;
                    } else if (1500 - p.len < 20 + ((netFailIE.location != null) ? (session.secure ? 38 : 27) : 0)) {
                        packedOk = false;
                    } else {
                        // These fields total 20 (1+1+1+4+1+2+1+1+4+4), the fixed reserve the size
                        // check uses for this report type.
                        p.pack8(19);
                        p.pack8(68);
                        p.pack8(0);
                        p.pack32(netFailIE.lastSample);
                        p.pack8(netFailIE.lastReport);
                        p.pack16(netFailIE.errorCode);
                        p.pack8(netFailIE.fixes);
                        p.pack8(netFailIE.errors);
                        p.pack32(netFailIE.samples);
                        p.pack32(netFailIE.reports);
                        if (netFailIE.location != null) {
                            int lp = p.len;
                            if (!session.packLocation(p, netFailIE.location)) {
                                p.len = lp;
                            }
                        }
                    }
                    fullPacket = !packedOk;
                    if (fullPacket) {
                        continue;
                    }
                    ++packedCount;
                    pendingEvents.remove(ie);
                    sentEvents.add(ie);
                } else {
                    // Any other report type is dropped from the queue without being sent.
                    DebugLog.debug1(2, "IP: bad IE type in packSqmIes: ", ie.getClass());
                    pendingEvents.remove(ie);
                }
            }
            if (packedCount > 0) {
                DebugLog.debug2(8, "IP: packed ", packedCount, " sqms into packet");
            }
            // The packet is submitted even when no report fit, carrying only its location part.
            addTransaction(49, sn, p, -1);
        }
    }

    /**
     * Sends a message-16 presence request unless one is already outstanding, which counts as
     * success. The entry is cleared by onContactStatus.
     */
    public final boolean sendPresenceUpdate() {
        TransactionManager.State cmState = connection.state;
        int cmUid = session.uid;
        if (cmState == TransactionManager.State.STOPPED || cmUid == 65535) {
            DebugLog.debug3(2, "IP: Cannot update presence in state=", cmState, " or with uid=", cmUid);
            return false;
        }
        if (hasTransaction(16, -1)) {
            return true;
        }
        int sn = presenceSequence;
        presenceSequence = (presenceSequence + 1) % 256;
        Packet p = new Packet();
        p.pack8(16);
        p.pack8(sn);
        p.pack16(session.uid);
        return addTransaction(16, sn, p, -1);
    }

    /**
     * Once no transactions remain, starts the next event batch if reports are queued and none are
     * in flight. Called after failures, group replies and idle-update requests.
     */
    public static void flushPendingIfIdle(IpPresenceManager manager) {
        if (manager.transactions.size() == 0) {
            DebugLog.debug0(8, "IP: done processing transactions");
            if (manager.sentEvents.size() == 0 && manager.pendingEvents.size() > 0) {
                manager.packSqmReports();
            }
        }
    }

    /**
     * One outstanding request: msgId and seq match it to replies, tid ties it to the connection's
     * completion and failure calls, and gid holds the group id, the tid for message 59, or -1.
     */
    public static final class Transaction {

        public int msgId;
        public int seq;
        public int tid;
        public int gid;

        public Transaction(int msgId, int seq, int tid, int gid) {
            DebugLog.debug7(8, "IP: new Transaction for msgid=", msgId, ", seq=", seq, ", tid=", tid, ", gid=", gid);
            this.msgId = msgId;
            this.seq = seq;
            this.tid = tid;
            this.gid = gid;
        }
    }

    public final class InitialLocationTimer extends TimerTypes.TimerTask2 {

        /**
         * Counts expiries since the last sendInitialLocation; the third expiry without a fix ends
         * the retries.
         */
        public int attempts = 0;

        public InitialLocationTimer() {
            name = "IpInitialLocUpTimer";
        }

        /**
         * With both the latitude and longitude valid bits set, it sends the location at once.
         * Otherwise it rearms for 20000 ms until the third attempt and then sends whatever is
         * current. The report therefore goes out at the latest on the third expiry, 60000 ms of
         * timer delay after the start. Without a location source it neither sends nor rearms.
         */
        @Override
        public final void expired() {
            if (locationSource != null) {
                ++attempts;
                LocationInfo loc = ((LocationTracker) locationSource).getCurrentLocation(false);
                if ((loc.valid & LocationInfo.IS_VALID_LATITUDE) == LocationInfo.IS_VALID_LATITUDE && (loc.valid & LocationInfo.IS_VALID_LONGITUDE) == LocationInfo.IS_VALID_LONGITUDE) {
                    DebugLog.debug0(8, "IP: Got valid initial location.");
                    sendIdleLocation(IpPresenceManager.this);
                } else if (attempts < 3) {
                    DebugLog.debug1(8, "IP: No valid location. Try again. attept=", attempts);
                    ((AlarmTimerManager) scheduler).setTimer(this, 20000L);
                } else {
                    DebugLog.debug2(2, "IP: Failed to get initial location after ", attempts, " tries. Give up.");
                    sendIdleLocation(IpPresenceManager.this);
                }

            }
        }
    }

    public final class ConnectionListener implements TransactionManager.Listener {

        @Override
        public final void onStateChanged(TransactionManager.State state) {
        }

        @Override
        public final void onOnlineRequested() {
        }

        /**
         * Drops every entry with the failed tid and reports its message id and gid to the
         * listener. If the list is now empty, a queued event batch can start.
         */
        @Override
        public final void onTransactionFailed(int tid) {
            synchronized (transactions) {
                Iterator<Transaction> trans = transactions.iterator();
                while (trans.hasNext()) {
                    Transaction transaction = trans.next();
                    if (transaction != null && transaction.tid == tid) {
                        DebugLog.debug1(2, "IP: Transaction Failure, tid=", tid);
                        ((CoreManager.PresenceCallback) presenceListener).onPresenceFailure(transaction.msgId, transaction.gid);
                        trans.remove();
                    }
                }
            }
            flushPendingIfIdle(IpPresenceManager.this);
        }
    }

    /**
     * Handles parsed server packets. Replies complete matching transactions, server requests are
     * answered through sendTransactionResponse, and list or status data go to the CoreManager
     * behind presenceListener.
     */
    public final class ServerEventHandler implements PacketProtocol.PacketListener {

        /**
         * Completes message-44 entries whose seq equals sessionId, then posts a PingAckRunnable
         * carrying the current time to the dispatcher's handler.
         */
        @Override
        public final void onPingAck(int sessionId) {
            long now = System.currentTimeMillis();
            completeTransactions(44, sessionId, -1);
            ChannelManager dispatcher = (ChannelManager) ((CoreManager.PresenceCallback) presenceListener).coreManager.platformCallback;
            dispatcher.handler.post(new PingAckRunnable(dispatcher, now - 0L));
        }

        /**
         * Passes the status to the redundancy monitor and then to both redundancy handlers.
         */
        @Override
        public final void onRedundancyStatus(int secondaryIp, boolean secondaryIsActive, SecureConnection conn) {
            CoreManager.PresenceCallback callback = (CoreManager.PresenceCallback) presenceListener;
            callback.coreManager.redundancyMonitor.onRedundancyStatus(secondaryIp, secondaryIsActive, conn);
            callback.coreManager.primaryRedundancyHandler.onRedundancyChanged(secondaryIsActive, conn);
            callback.coreManager.secondaryRedundancyHandler.onRedundancyChanged(secondaryIsActive, conn);
        }

        /**
         * Rebuilds groupPresence from the first count entries of status, mapping 1 to 2 and
         * anything else to 0; status must hold at least count values. The list is applied and
         * dispatched only when the group list is ready.
         */
        @Override
        public final void onGroupStatus(int count, int[] status) {
            CoreManager.PresenceCallback callback = (CoreManager.PresenceCallback) presenceListener;
            DebugLog.debug1(8, "CM: groupPresenceInd count=", count);
            callback.coreManager.groupPresence = new int[count];
            for (int i = 0; i < count; i++) {
                if (status[i] == 1) {
                    callback.coreManager.groupPresence[i] = 2;
                } else {
                    callback.coreManager.groupPresence[i] = 0;
                }
            }
            if (CoreManager.isGroupListReady(callback.coreManager)) {
                CoreManager manager = callback.coreManager;
                CoreManager.applyGroupPresence(manager);
                ((ChannelManager) manager.platformCallback).dispatchList(manager.groupList);
            }
        }

        /**
         * Counts as the reply to any presence request, so all message-16 entries are cleared. It
         * then copies count values into a new contactPresence array, which throws if presenceMap
         * is shorter.
         */
        @Override
        public final void onContactStatus(int count, int[] presenceMap) {
            completeTransactions(16, -1, -1);
            CoreManager.PresenceCallback callback = (CoreManager.PresenceCallback) presenceListener;
            DebugLog.debug1(8, "CM: contactPresenceInd count=", count);
            System.arraycopy(presenceMap, 0, callback.coreManager.contactPresence = new int[count], 0, count);
            if (CoreManager.isContactListReady(callback.coreManager)) {
                CoreManager manager = callback.coreManager;
                CoreManager.applyContactPresence(manager);
                ((ChannelManager) manager.platformCallback).dispatchList(manager.contactList);
            }
        }

        /**
         * Advances updateSequence so the next group request uses a new value. It then completes
         * message-56 entries whose seq is member and whose gid is tid, and hands the presence to
         * the listener keyed by gid.
         */
        @Override
        public final void onGroupPresence(int member, int tid, int[] info, int settings, int gid) {
            ++updateSequence;
            updateSequence %= 256;
            completeTransactions(56, member, tid);
            ((CoreManager.PresenceCallback) presenceListener).onGroupMemberPresence(gid, settings, info);
            flushPendingIfIdle(IpPresenceManager.this);
        }

        /**
         * Completes message-59 entries by seq and tid and keys the listener call by tid, matching
         * sendGroupPresence storing tid as the gid.
         */
        @Override
        public final void onGroupPresenceV13(int seq, int tid, int settings, int[] info) {
            ++updateSequence;
            updateSequence %= 256;
            completeTransactions(59, seq, tid);
            ((CoreManager.PresenceCallback) presenceListener).onGroupMemberPresence(tid, settings, info);
            flushPendingIfIdle(IpPresenceManager.this);
        }

        /**
         * Replies to a server idle update with message 50: sessionId, uid, an optional location,
         * then a trailing field holding the current time in seconds. If packing the location
         * fails, nothing is sent and a resync is requested instead.
         */
        @Override
        public final void onIdleUpdate(SecureConnection conn, int sessionId) {
            LocationInfo followMe = null;
            if (locationSource != null) {
                followMe = ((LocationTracker) locationSource).getCurrentLocation(false);
                // Same end-of-initial-phase check as sendIdleLocation.
                if (!((AlarmTimerManager) scheduler).hasTimer(initialLocationTimer) && initialLocationSent) {
                    initialLocationSent = false;
                    ((CoreManager.PresenceCallback) presenceListener).onLocationUpdatingChanged(false);
                }
            } else if (pendingEmptyLocation) {
                pendingEmptyLocation = false;
                followMe = new LocationInfo();
                followMe.valid = 0;
                followMe.timestamp = (int) (System.currentTimeMillis() / 1000L);
            }
            Packet p = null;
            Packet response = new Packet();
            response.pack8(50);
            response.pack8(sessionId);
            response.pack16(session.uid);
            if (followMe == null || session.packLocation(response, followMe)) {
                response.pack8(5);
                response.pack8(32);
                response.pack32((int) (System.currentTimeMillis() / 1000L));
                p = response;
            }
            if (p == null) {
                ((CoreManager.PresenceCallback) presenceListener).onPresenceResync();
                return;
            }
            connection.sendTransactionResponse(conn, p, -1);
            flushPendingIfIdle(IpPresenceManager.this);
        }

        /**
         * The message-43 reply is sent before the session state switches to CONFIG_UPDATE and the
         * configuration fetch for identity starts.
         */
        @Override
        public final void onConfigUpdate(SecureConnection conn, int settings, String identity) {
            Packet cu = new Packet();
            cu.pack8(43);
            cu.pack8(settings);
            cu.pack16(session.uid);
            connection.sendTransactionResponse(conn, cu, -1);
            CoreManager.PresenceCallback callback = (CoreManager.PresenceCallback) presenceListener;
            callback.coreManager.setSessionState(SessionState.CONFIG_UPDATE);
            DebugLog.debug0(32, "CM: Do config update, url=" + identity + ", username=" + callback.coreManager.configuration.username);
            callback.coreManager.beginConfigUpdate();
            CoreManager manager = callback.coreManager;
            manager.configUpdater.fetchConfig(identity, manager.provisionInfo.deviceToken, true);
        }

        /**
         * Replies with message 45, echoing settings and the uid.
         */
        @Override
        public final void onPing(SecureConnection conn, int settings) {
            Packet ea = new Packet();
            ea.pack8(45);
            ea.pack8(settings);
            ea.pack16(session.uid);
            connection.sendTransactionResponse(conn, ea, -1);
        }

        @Override
        public final void onSentMessageState() {
            ((CoreManager.PresenceCallback) presenceListener).coreManager.sentMessageHandler.onSentMessageState();
        }

        /**
         * Forwards the counts only when a message manager exists and is connected.
         */
        @Override
        public final void onNotifyCounts(int unread, int urgent) {
            MessageManager messages = ((CoreManager.PresenceCallback) presenceListener).coreManager.messageManager;
            if (messages != null && messages.connected) {
                messages.listener.onMessageNotify(unread, urgent);
            }
        }

        /**
         * Completes the message-49 entry for this sequence and clears all of sentEvents, treating
         * the whole in-flight batch as delivered, then packs the next batch if reports are queued.
         */
        @Override
        public final void onIdleUpdateAck(int featureId) {
            completeTransactions(49, featureId, -1);
            sentEvents.clear();
            if (pendingEvents.size() > 0) {
                packSqmReports();
            }
        }

        @Override
        public final void onRequestToTalk() {
        }

        /**
         * Queues a first sync on the message executor only when connected and a first sync is
         * pending.
         */
        @Override
        public final void onEvent() {
            MessageManager messages = ((CoreManager.PresenceCallback) presenceListener).coreManager.messageManager;
            if (messages != null && messages.connected & messages.firstSyncPending) {
                messages.executor.post(new FirstSyncTask(messages));
            }
        }

        /**
         * Stores the version for type 0 or type 1; every type, known or not, is forwarded to
         * listVersionHandler.
         */
        @Override
        public final void onListVersionAck(int type, int fd, int version) {
            CoreManager.PresenceCallback callback = (CoreManager.PresenceCallback) presenceListener;
            DebugLog.debug5(8, "CM: ListVersion: ", type, ":", fd, " Version ", version);
            if (type == 0) {
                callback.coreManager.contactListVersion = version;
            } else if (type == 1) {
                callback.coreManager.groupListVersion = version;
            }
            callback.coreManager.listVersionHandler.onListVersion(type, fd, version);
        }
    }

    /**
     * Declares nothing; every use in this class casts it to CoreManager.PresenceCallback.
     */
    public interface PresenceListener {
    }
}
