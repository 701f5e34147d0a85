/*
 * Keeps the local message store and its listeners in step. CountsReceiver, installed as the
 * database's import listener, merges new per-context batches into pendingCounts, drops cached
 * positions, then posts per-batch and aggregate count callbacks and raises notifications. Reads by
 * mid or by context page check the text and image LRU caches before the metadata table, and queue
 * a server fetch for any message whose text or image is still absent. purgeOlderThan deletes rows
 * older than a cutoff, reports each deleted context and the new counts, and re-arms an hourly
 * timer whose callback repeats the purge while purgeHours stays positive.
 */
package app.audio3;

import android.database.Cursor;
import android.util.LongSparseArray;
import android.util.LruCache;

import app.core.TimerTypes.TimerTask2;
import app.core3.AlarmTimerManager;
import app.core3.MessageDatabase;
import app.core3.MessageDatabase.ContextBatch;
import app.privaren.KeyEventMetaData;
import app.layout.AppUtils;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.ESChatServiceNotification;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageParticipant;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;

/**
 * Caches messages read from the message database, purges old messages
 * and dispatches message events to listeners.
 */
public final class MessageManager {

    private static final String TAG = "ESCMM";

    /**
     * Receives new message counts from the message database.
     */
    public final class CountsReceiver implements MessageDatabase.ImportListener {

        /**
         * Batch of new messages per context.
         * Merges into any counts that are already pending.
         *
         * @param counts new counts keyed by context id
         */
        @Override
        public final void onCountsChanged(LongSparseArray<ContextBatch> counts) {

            // Locking the outer instance stops two imports from merging into pendingCounts at
            // once; the first batch map is adopted as it is and later ones are folded into it.
            synchronized (MessageManager.this) {

                if (MessageManager.this.pendingCounts == null) {
                    MessageManager.this.pendingCounts = counts;
                } else {
                    Debugger.i(TAG, "Already have new counts. Merge them");
                    // Example: pending holds cid 5 with 2 unread, and the new map has cid 5 with 3
                    // and cid 9 with 1; cid 5 ends with 5 unread and both message lists joined,
                    // and cid 9 is appended as a new entry.
                    for (int i = 0, csize = counts.size(); i < csize; ++i) {
                        ContextBatch big = counts.valueAt(i);

                        // does the big batch match anything in the pending counts?
                        boolean foundMatch = false;
                        // Linear search of the pending entries by cid, stopping at the first
                        // match.
                        for (int j = 0, size = MessageManager.this.pendingCounts.size(); !foundMatch && j < size; ++j) {
                            ContextBatch small = MessageManager.this.pendingCounts.valueAt(j);
                            if (small.cid == big.cid) {
                                small.unreadCount += big.unreadCount;
                                // The pending batch takes the new batch's list object itself, so
                                // later merges into this cid add to that same list.
                                if (small.unreadMessages == null) {
                                    // transfer all messages from big.
                                    small.unreadMessages = big.unreadMessages;
                                } else if (big.unreadMessages != null) {
                                    // both not null. add the list from big to small.
                                    small.unreadMessages.addAll(big.unreadMessages);
                                }
                                foundMatch = true;
                            }
                        }

                        if (!foundMatch) {
                            // add the new batch to the pending counts
                            MessageManager.this.pendingCounts.append(big.cid, big);
                        }
                    }
                }
            }

            Debugger.i(TAG, "newMessage: newCount=" + getPendingCount());
            Debugger.i(TAG, "pos cache poisoned on db change");
            // Positions within a context can shift after any import, so every cached position is
            // dropped.
            positionCache.evictAll();

            // if no messages are left, clear msg caches.
            if (MessageManager.this.getTotalMessageCount() == 0) {
                textCache.evictAll();
                imageCache.evictAll();
            }

            // The three counts below are read once through the dispatcher's cache and captured by
            // every posted callback, so all listeners see the same values.
            final LongSparseArray<ContextBatch> cb = MessageManager.this.pendingCounts;

            final int pending = dispatcher.cache.getPendingCount();
            final int unopened = dispatcher.cache.getUnopenedMessageCount();
            final int total = dispatcher.cache.getTotalMessageCount();

            ArrayList<MessageMetaData> metas = new ArrayList<>(pending);
            MessageListener[] ll;
            // Listeners are copied to an array under the list's own lock, so the posting loops
            // below run without holding it and a listener added afterwards misses this round.
            synchronized (dispatcher.listeners) {
                ll = dispatcher.listeners.toList().toArray(new MessageListener[0]);
            }
            synchronized (MessageManager.this) {
            if (cb != null) {
                for (int i = 0; i < cb.size(); ++i) {

                    ContextBatch batch = cb.get(cb.keyAt(i));
                    if (batch.unreadMessages != null) {
                        metas.addAll(batch.unreadMessages);
                    }

                    // mids stays null when a batch carries no message list; e.g. a batch with 3
                    // unread but a null list gives metasize 0 and null mids.
                    int metasize = batch.unreadMessages != null ? batch.unreadMessages.size() : 0;
                    long[] mids = metasize > 0 ? new long[metasize] : null;
                    if (metasize > 0) {
                        int midIx = 0;
                        for (MessageMetaData mdata : batch.unreadMessages) {
                            mids[midIx++] = mdata.mid;
                        }
                    }

                    AppUtils.logCount(new StringBuilder("deliver to "), ll.length, "MMO");
                    for (MessageListener listener : ll) {
                        // Each listener gets one task per batch, posted to the dispatcher's
                        // handler so delivery happens on that handler's thread rather than the
                        // importing one.
                        dispatcher.handler.post(new CallbackTask(listener, batch, mids, 1));
                    }

                    // always pop notification if new messages
                    ESChatService service = dispatcher.service.service;
                    // A per-context notification is raised only when the batch has unread messages
                    // and a list to show, and only while the service and its notification object
                    // exist.
                    if (service != null && batch.unreadCount > 0) {
                        if (batch.unreadMessages != null) {
                            MessageMetaData[] datas = batch.unreadMessages.toArray(new MessageMetaData[0]);
                            ESChatServiceNotification notification = service.serviceNotification;
                            if (notification != null) {
                                notification.messageNotify(batch.cid, datas);
                            }
                        }
                    }
                }
            }
            }

            AppUtils.logCount(new StringBuilder("deliver to "), ll.length, "MMO");
            for (MessageListener listener : ll) {
                // Posted to the same handler after the per-batch tasks, so each listener's
                // aggregate counts arrive after that listener's batch callbacks.
                dispatcher.handler.post(() -> listener.onCountsChanged(pending, unopened, total));
            }

            ESChatService service = dispatcher.service.service;
            // The summary notification gets every unread message gathered from all batches, and
            // the service notification is refreshed only when something is pending.
            if (service != null && pending > 0) {
                MessageMetaData[] datas = metas.toArray(new MessageMetaData[0]);
                ESChatServiceNotification notification = service.serviceNotification;
                if (notification != null) {
                    notification.messageNotify(pending, unopened, datas);
                }
                dispatcher.service.updateNotification();
            }
        }
    }

    /**
     * Gate checked by purgeConfigured; no configured purge runs while this is false.
     */
    public boolean firstRx = false;

    /**
     * Notification proxy and event sender.
     */
    public MessageEventDispatcher dispatcher;
    public final MessageDatabase store;
    public final CoreServiceManager host;

    /**
     * Timer for message expiry
     */
    public final AlarmTimerManager scheduler;

    /**
     * Hours last passed to purgeOlderThan; the timer callback purges again with it only while it
     * is positive.
     */
    public long purgeHours;

    /**
     * Holds a batch of new messages that are pending delivery to a client.
     */
    public LongSparseArray<MessageDatabase.ContextBatch> pendingCounts = null;

    // cache of recently fetched non-image messages
    public final LruCache<Long, KeyEventMetaData> textCache = new LruCache<>(100);

    // message position cache
    public final LruCache<Integer, KeyEventMetaData> positionCache = new LruCache<>(100);

    // cache of recently fetched image messages
    public final LruCache<Long, KeyEventMetaData> imageCache = new LruCache<>(10);

    // object representing the user
    public MessageParticipant participant = null;

    public final ArrayList<MessageDatabase.IdRange> pendingSent = new ArrayList<>(2);

    /**
     * Opens the database, attaches a CountsReceiver as its import listener, then builds the event
     * dispatcher over the same store.
     */
    public MessageManager(CoreServiceManager coreService, AlarmTimerManager timer, String dbName) {
        this.host = coreService;

        this.scheduler = timer;

        this.store = new MessageDatabase(coreService.context, dbName);
        this.store.listener = new CountsReceiver();

        dispatcher = new MessageEventDispatcher(coreService, this, store);
    }

    /**
     * Same wiring as the constructor above, passing the input directory and pretend flag through
     * to MessageDatabase.
     */
    public MessageManager(CoreServiceManager coreService, AlarmTimerManager timer, String dbName, String inputDirPath, boolean pretend) {
        this.host = coreService;

        this.scheduler = timer;

        this.store = new MessageDatabase(coreService.context, dbName, inputDirPath, pretend);
        this.store.listener = new CountsReceiver();

        dispatcher = new MessageEventDispatcher(coreService, this, store);
    }

    /**
     * purgeOlderThan re-arms this timer itself, so the purge repeats every hour until purgeHours
     * becomes 0 or less.
     */
    public final TimerTask2 purgeCallback = new TimerTask2() {
        @Override
        public void expired() {
            if (purgeHours > 0) {
                purgeOlderThan(purgeHours);
            }
        }
    };

    /**
     * Replaces the participant with a new object each call and hands uid to the store as its local
     * uid.
     */
    public final void setUsername(int uid, String username, String first, String last, String customer) {
        Debugger.s(TAG, "setUsername id=" + uid + ", username=" + username);
        MessageParticipant user = new MessageParticipant();
        participant = user;
        user.uid = uid;
        user.username = username;
        user.first = first;
        user.last = last;
        user.customer = customer;
        store.localUid = uid;
    }

    /**
     * Deletes the messages older than 'maxAgeHours' and re-arms the purge timer.
     *
     * @param maxAgeHours maximum message age in hours; 0 or less disables purging
     */
    public final void purgeOlderThan(long maxAgeHours) {
        // Saved first so the timer callback can reuse it; for 0 or less the timer is cancelled
        // below and never re-armed, which leaves purging off without deleting anything.
        purgeHours = maxAgeHours;

        // stop any currently running timer
        scheduler.cancelTimer(purgeCallback);

        // set new max age and run query.
        store.maxAgeHours = maxAgeHours;

        if (maxAgeHours > 0) {
            // get the messages to delete
            long cutoff = System.currentTimeMillis() - maxAgeHours * 60L * 60L * 1000L;
            // Column 0 carries the mid used for deletion and column 1 the timestamp, which is only
            // logged.
            Cursor cursor = store.store.query("metadata", new String[]{"mid,timestamp"}, "timestamp<?",
                    new String[]{Long.toString(cutoff)}, null, null);
            long[] olderMids = null;
            // A query error is logged instead of thrown, and the cursor is closed in every case.
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        int count = cursor.getCount();
                        olderMids = new long[count];
                        for (int i = 0; i < count; i++) {
                            cursor.moveToNext();
                            olderMids[i] = cursor.getLong(0);
                            Debugger.s("MDB", "mid=" + olderMids[i] + ", " + cursor.getLong(1) + " < " + cutoff);
                        }
                    }
                } catch (Exception e) {
                    Debugger.i("MDB", "Fail getMessageMidsOlderThan: " + e);
                } finally {
                    cursor.close();
                }
            }

            AppUtils.logCount(new StringBuilder().append("getMessageMidsOlderThan: ").append(cutoff).append(", "),
                    olderMids != null ? olderMids.length : 0, "MDB");
            AppUtils.logCount(new StringBuilder().append("purgeOldMessages: purgeHours=").append(maxAgeHours).append(", count="),
                    olderMids != null ? olderMids.length : 0, TAG);

            if (olderMids != null) {
                // Each old mid leaves both caches before its row is deleted, so a later
                // getMessageByMid goes to the table instead of returning the purged entry.
                for (long mid : olderMids) {
                    textCache.remove(mid);
                    imageCache.remove(mid);

                    String midText = Long.toString(mid);
                    // The cid is looked up before deleting and forced to -1 when deleteMessage
                    // reports failure, so contextDeleted fires only for rows actually removed.
                    long cid = store.getCidForMid(midText);
                    if (!store.deleteMessage(cid, midText)) {
                        cid = -1L;
                    }
                    if (cid > 0) {
                        // cid is only positive if a row was deleted.
                        dispatcher.contextDeleted(cid);
                    }
                }
                // Cleared once after the loop, and only when some rows were selected.
                positionCache.evictAll();
            }

            // Counts are recomputed after the deletions and posted to each listener on the
            // handler, as in CountsReceiver.
            final int pending = getPendingCount();
            final int unopened = getUnopenedMessageCount();
            final int total = getTotalMessageCount();

            // notify listeners of the new counts
            {
                MessageListener[] ll;
                synchronized (dispatcher.listeners) {
                    ll = dispatcher.listeners.toList().toArray(new MessageListener[0]);
                }
                AppUtils.logCount(new StringBuilder("deliver to "), ll.length, "MMO");
                for (MessageListener listener : ll) {
                    dispatcher.handler.post(() -> listener.onCountsChanged(pending, unopened, total));
                }
            }

            // re-arm the timer
            scheduler.setTimer(purgeCallback, (3600 * 1000));
        }
    }

    /**
     * Purges old messages if messages are allowed and a purge time is configured.
     */
    public final void purgeConfigured() {
        // featureKeyInts[4] is read as the purge age in hours; a purge runs only when messages are
        // allowed, firstRx is set, a configuration exists and that value is positive.
        final Configuration config = host.getConfiguration();
        Debugger.i(TAG, "purgeOldMessages, allowed=" + host.messagesAllowed + ", firstRx=" + firstRx + ", purgeTime=" + ((config != null) ? Integer.valueOf(config.featureKeyInts[4]) : null));

        // Conditionally purge old messages
        if (host.messagesAllowed && firstRx && config != null && config.featureKeyInts[4] > 0) {
            purgeOlderThan(config.featureKeyInts[4]);
        }
    }

    /**
     * Builds a contact key from the int array and returns the context id the store holds for that
     * key.
     */
    public final long resolveMid(int[] metadata) {
        return store.getContextIdFor(store.buildContactKey(metadata));
    }

    /**
     * Returns null if the message isn't in storage.
     */
    public final KeyEventMetaData getMessageByMid(long mid, boolean fetchFull) {
        Debugger.i(TAG, "getMessageByMid mid=" + mid + ", fetch=" + fetchFull);

        // Server fetches go through the session's message manager; without it the call reports
        // FEATURE_NOT_SUPPORTED to the dispatcher and returns null before touching the caches.
        final messaging.MessageManager mm = host.coreSession.messageManager;

        if (mm == null) {
            Debugger.e(TAG, "mm null");
            dispatcher.onError(ErrorCode.FEATURE_NOT_SUPPORTED, null);
            return null;
        }

        KeyEventMetaData m = null;

        // get from cache. the text cache is checked first.
        m = textCache.get(mid);
        if (m == null) {
            m = imageCache.get(mid);
        }

        if (m != null) {
            Debugger.i(TAG, "cache hit for mid=" + mid);
        }

        // The table is read on a cache miss, or on a hit whose content is absent when a full fetch
        // was asked for; a table miss then sets m to null even if the cache held an entry.
        if (m == null || (fetchFull && needsFetch(m))) {
            Debugger.i("MDB", "getMessageByMid mid=" + mid);
            KeyEventMetaData[] rows = store.readMessages(store.store.query("metadata", null, "mid=?",
                    new String[]{Long.toString(mid)}, null, "1"));
            KeyEventMetaData found = null;
            if (rows != null && rows.length > 0) {
                store.loadContentIntoMessages(rows);
                found = rows[0];
            }

            // table hit. populate caches
            if (found != null) {
                // Type bit 2 sends a message to the 10-entry image cache, anything else to the
                // 100-entry text cache.
                if ((found.type & 2) == 2) {
                    imageCache.put(mid, found);
                } else {
                    textCache.put(mid, found);
                }
            }
            m = found;
        }

        // Fetches from the server only for mids from 1 to Integer.MAX_VALUE whose content is still
        // absent; consumed is set before the task is posted to the message manager's executor, and
        // needsFetch(null) is false so a missing message skips this.
        if (fetchFull && mid > 0 && mid <= Integer.MAX_VALUE && needsFetch(m)) {
            Debugger.i(TAG, "Fetch mid=" + mid + " from server unique");
            m.consumed = true;
            mm.executor.post(new messaging.MessageManager.GetMessageTask(mm, mid));
        }

        // An image message without a tag only logs a warning and is still returned.
        if (m != null && (m.type & 2) == 2) {
            if (m.tag == null || m.tag.length() <= 0) {
                Debugger.w(TAG, "Bad image message for mid=" + mid);
            }
        }

        return m;
    }

    /**
     * Return the specified range of messages from the table, ordered by timestamp.
     *
     * @param cid      the unique id of the context
     * @param position the offset from the head of the context
     * @param count     the number of messages to include
     * @param fetchFull whether to fetch missing content from the server
     * @return null if no messages present or error
     */
    public final KeyEventMetaData[] getMessagesByContext(long cid, int position, int count, boolean fetchFull) {
        Debugger.i(TAG, "getMessagesByContext contextId=" + cid + ", position=" + position + ", count=" + count + ", fetch=" + fetchFull);

        final messaging.MessageManager mm = host.coreSession.messageManager;

        if (mm == null) {
            Debugger.e(TAG, "mm null");
            dispatcher.onError(ErrorCode.FEATURE_NOT_SUPPORTED, null);
            return null;
        }

        long start = System.currentTimeMillis();
        Debugger.i("MDB", "getMessagesByContext cid=" + cid + ", pos=" + position + ", count=" + count);
        // The limit string is SQL offset then row count; e.g. position 20 and count 10 return rows
        // 21 to 30 of the context in timestamp order.
        KeyEventMetaData[] messages = store.readMessages(store.store.query("metadata", null, "cid=?",
                new String[]{Long.toString(cid)}, "timestamp ASC", " " + position + ", " + count));
        if (messages != null && messages.length > 0) {
            store.loadContentIntoMessages(messages);
        }
        Debugger.w("MDB", "getMessagesByContext, count=" + (messages != null ? messages.length : 0) + " took " + (System.currentTimeMillis() - start));

        // populate the caches
        int offs = 0;
        // Every returned message replaces its cache entry, then the same full-fetch rule as in
        // getMessageByMid applies to each one.
        if (messages != null) {
            for (KeyEventMetaData m : messages) {
                Debugger.v(TAG, "cid=" + cid + ", pos=" + (position + offs) + ", mid=" + m.mid + ", textExists=" + (m.sourceName != null));
                Debugger.sv(TAG, "cid=" + cid + ", pos=" + (position + offs) + ", mid=" + m.mid + ", text=" + ((m.sourceName != null) ? m.sourceName : "(null)"));

                if ((m.type & 2) == 2) {
                    imageCache.put(m.mid, m);
                } else {
                    textCache.put(m.mid, m);
                }

                if (fetchFull && m.mid > 0 && m.mid <= Integer.MAX_VALUE && needsFetch(m)) {
                    Debugger.i(TAG, "Fetch mid=" + m.mid + " from server by context=" + cid);
                    m.consumed = true;
                    mm.executor.post(new messaging.MessageManager.GetMessageTask(mm, m.mid));
                }

                ++offs;
            }
        }

        return messages;
    }

    /**
     * Sums unreadCount across pending batches; a null map gives 0.
     */
    public final int getPendingCount() {
        int pendingCount = 0;

        if (pendingCounts != null) {
            for (int i = 0, size = pendingCounts.size(); i < size; ++i) {
                pendingCount += pendingCounts.valueAt(i).unreadCount;
            }
        }

        return pendingCount;
    }

    public final int getTotalMessageCount() {
        // countMetadata's long result is narrowed to int.
        int count = (int) store.store.countMetadata();
        Debugger.i("MDB", "got " + count + " total messages");
        return count;
    }

    public final int getUnopenedMessageCount() {
        Debugger.i("MDB", "getUnopenedMessageCount");
        // Unopened means status 0; the per-cid variant appends the cid straight into the where
        // clause.
        return store.countUnopened("status=0");
    }

    public final int getUnopenedMessageCountForCid(long cid) {
        Debugger.i("MDB", "getUnopenedMessageCount for cid=" + cid);
        return store.countUnopened("status=0 AND cid=" + cid);
    }

    /**
     * Type bit 1 means text held in sourceName and bit 2 an image recorded in tag; either one
     * missing returns true, and null returns false.
     */
    public final boolean needsFetch(KeyEventMetaData node) {
        if (node != null) {
            if ((node.type & 1) == 1 && node.sourceName == null) {
                return true; // text content not present
            }
            if ((node.type & 2) == 2 && node.tag == null) {
                return true; // image file not present
            }
        }
        return false;
    }

    public final boolean hasListener(MessageListener listener) {
        return dispatcher.listeners.contains(listener);
    }

    /**
     * All three caches are dropped before the store reset, with truncate passed through to it.
     */
    public final void clearCaches(boolean truncate) {
        textCache.evictAll();
        imageCache.evictAll();
        positionCache.evictAll();
        store.reset(truncate);
    }
}
