package app.call3;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.LongSparseArray;
import app.audio3.MessageManager;
import app.audio3.ServiceBinder;
import app.core3.MessageDatabase;
import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.jcommon.Debugger;

/**
 * Each method reaches the message manager through the bound service connection. If it is unbound
 * or any link is null, readers return a fallback (-1 or 0, as noted per method) and writers do
 * nothing.
 */
public final class DatabaseContextPositionStore implements ContextPositionStore {

    /**
     * The context of the conversation with exactly these users, or -1 when there is none.
     */
    @Override
    public final long getParticipantsContextId(java.util.List<Integer> userIds) {
        if (ESChatServiceConnection.bound) {
            ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
            if (serviceBinder != null) {
                CoreServiceManager coreServiceManager = serviceBinder.service.coreManager;
                if (coreServiceManager != null && coreServiceManager.messageManager != null) {
                    int[] ids = new int[userIds.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = userIds.get(i);
                    }
                    return coreServiceManager.messageManager.resolveMid(ids);
                }
            }
        }
        return -1L;
    }

    @Override
    public final void resetNewMessageCount(long cid) {
        if (ESChatServiceConnection.bound) {
            ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
            if (serviceBinder != null) {

                CoreServiceManager coreServiceManager = serviceBinder.service.coreManager;

                if (coreServiceManager != null) {
                    Debugger.i("CONVTUS", "resetNewMessageCountForCxt");
                    MessageManager messageManager = coreServiceManager.messageManager;
                    if (messageManager != null) {
                        // The manager's lock keeps pendingCounts unchanged between the search and
                        // the removal.
                        synchronized (messageManager) {
                            int length;
                            LongSparseArray pendingCounts = messageManager.pendingCounts;
                            if (pendingCounts != null) {
                                length = pendingCounts.size();
                            } else {
                                length = 0;
                            }

                            // -1 means no entry for this context was found.
                            int i = -1;

                            // Removes only the first pending entry of this context
                            for (int idx = 0; i < 0 && idx < length; ++idx) {
                                if (messageManager.pendingCounts.valueAt(idx).cid == cid) {
                                    i = idx;
                                }
                            }

                            if (i >= 0) {
                                messageManager.pendingCounts.remove(i);
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public long getLastMidForContext(long cid) {
        Long ctxId = null;

        if (ESChatServiceConnection.bound) {
            ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
            if (serviceBinder != null) {

                CoreServiceManager coreServiceManager = serviceBinder.service.coreManager;

                if (coreServiceManager != null) {

                    MessageManager messageManager = coreServiceManager.messageManager;
                    if (messageManager != null) {
                        MessageDatabase.ContextInfo contextInfo = messageManager.store.getContextInfo(cid);
                        // -1 when the context has no info. The service-unavailable fallback below
                        // is also -1, so callers cannot tell the two apart.
                        ctxId = contextInfo != null ? Long.valueOf(contextInfo.lastMid) : -1L;
                    }
                }

            }
        }

        return ctxId != null ? ctxId : -1L;
    }

    @Override
    public final void setLastSeenMessage(long cid, long mid) {
        Debugger.i("CONVTUS", "setLastSeenMessagePosForCxt saving last seen mid=" + mid + " for cxtId=" + cid);

        if (ESChatServiceConnection.bound) {
            ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
            if (serviceBinder != null) {

                CoreServiceManager coreServiceManager = serviceBinder.service.coreManager;

                if (coreServiceManager != null) {
                    MessageManager messageManager = coreServiceManager.messageManager;
                    if (messageManager != null) {
                        MessageDatabase database = messageManager.store;
                        // The cid goes in as a bound selection argument rather than being
                        // concatenated into the where clause.
                        String cidString = Long.toString(cid);
                        Debugger.i("MDB", "setLastSeenMessageForContext=" + cidString + ", mid=" + mid);
                        ContentValues values = new ContentValues();
                        values.put("lastMid", Long.valueOf(mid));
                        // Serialized with other code that locks the same database object.
                        synchronized (database) {
                            database.store.update("context", values, "_id=?", new String[]{cidString});
                        }
                    }
                }

            }
        }
    }

    @Override
    public int getPositionOfMessage(long cid, long mid) {
        Integer pos = null;

        if (ESChatServiceConnection.bound) {
            ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
            if (serviceBinder != null) {

                CoreServiceManager coreServiceManager = serviceBinder.service.coreManager;

                if (coreServiceManager != null) {

                    MessageManager messageManager = coreServiceManager.messageManager;
                    if (messageManager != null) {
                        MessageDatabase database = messageManager.store;
                        String cidString = Long.toString(cid);
                        Debugger.i("MDB", "getPositionOfMessageInContext cid=" + cidString + ", mid=" + mid);
                        // Walks every mid of the context in timestamp order, so the cost grows
                        // with context size. The position is 0-based: the third message gives 2.
                        Cursor cursor = database.store.query("metadata", new String[]{"mid"}, "cid=?", new String[]{cidString}, "timestamp ASC", null);
                        // Index of the message in the context ordered by timestamp; -1 if missing or on failure
                        int position = -1;
                        if (cursor != null) {
                            try {
                                int index = 0;
                                while (cursor.moveToNext()) {
                                    if (cursor.getLong(0) == mid) {
                                        Debugger.i("MDB", "Found mid=" + mid + " at pos=" + index + " in context=" + cidString);
                                        position = index;
                                        break;
                                    }
                                    index++;
                                }
                            } catch (Exception e) {
                                Debugger.i("MDB", "Fail getPositionOfMessageInContext: " + e);
                            } finally {
                                // Runs on a match, on normal end and after an exception, so the
                                // cursor is always closed.
                                cursor.close();
                            }
                        }
                        pos = position;
                    }
                }

            }
        }
        // -1 covers a missing mid, a failed query and an unreachable service alike.
        return pos != null ? pos : -1;
    }

    @Override
    public int getUnreadCount(long cid) {
        Integer unreadCount = null;

        if (ESChatServiceConnection.bound) {
            ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
            if (serviceBinder != null) {

                CoreServiceManager coreServiceManager = serviceBinder.service.coreManager;

                if (coreServiceManager != null) {

                    MessageManager messageManager = coreServiceManager.messageManager;
                    if (messageManager != null) {
                        unreadCount = messageManager.getUnopenedMessageCountForCid(cid);
                    }
                }
            }
        }
        return unreadCount != null ? unreadCount : 0;
    }

    @Override
    public int getContextPosition(long cid) {
        Integer contextSize = null;

        if (ESChatServiceConnection.bound) {
            ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
            if (serviceBinder != null) {

                CoreServiceManager coreServiceManager = serviceBinder.service.coreManager;

                if (coreServiceManager != null) {

                    MessageManager messageManager = coreServiceManager.messageManager;
                    if (messageManager != null) {
                        // Returns the number of messages in the context; 0 when the service is
                        // unreachable.
                        contextSize = messageManager.store.countMessagesInContext(cid);
                    }
                }

            }
        }

        return contextSize != null ? (int) contextSize : 0;
    }

    @Override
    public long getLatestMessageId(long cid) {
        Long mid = null;

        if (ESChatServiceConnection.bound) {
            ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
            if (serviceBinder != null) {

                CoreServiceManager coreServiceManager = serviceBinder.service.coreManager;

                if (coreServiceManager != null) {

                    MessageManager messageManager = coreServiceManager.messageManager;
                    if (messageManager != null) {
                        // -1 when no metadata comes back, no element is picked from it, or the
                        // service is unreachable.
                        MessageMetaData[] metaData = messageManager.getMessagesByContext(cid, 0, 1, false);
                        if (metaData != null) {
                            MessageMetaData lastMessage = kotlin.collections.ArraysKt.firstOrNull(metaData);
                            if (lastMessage != null) {
                                mid = lastMessage.mid;
                            }
                        }
                    }
                }

            }
        }
        return mid != null ? (long) mid : -1L;
    }

    @Override
    public final int getNewMessageCount(long cid) {
        Integer newMessageCount = null;

        if (ESChatServiceConnection.bound) {
            ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
            if (serviceBinder != null) {

                CoreServiceManager coreServiceManager = serviceBinder.service.coreManager;

                if (coreServiceManager != null) {

                    MessageManager messageManager = coreServiceManager.messageManager;
                    if (messageManager != null) {
                        LongSparseArray<MessageDatabase.ContextBatch> pendingCounts = messageManager.pendingCounts;
                        // Sum of the pending counts recorded for this context
                        int total = 0;
                        if (pendingCounts != null) {
                            int size = pendingCounts.size();
                            // Several entries may share a cid and all are added, e.g. counts 2 and
                            // 3 give 5.
                            for (int idx = 0; idx < size; idx++) {
                                MessageDatabase.ContextBatch pending = messageManager.pendingCounts.valueAt(idx);
                                if (pending.cid == cid) {
                                    total += pending.unreadCount;
                                }
                            }
                        }
                        newMessageCount = total;
                    }
                }

            }
        }

        // 0 when the manager is reachable but holds no entries for cid; -1 only when it is
        // unreachable.
        return newMessageCount != null ? (int) newMessageCount : -1;
    }

}
