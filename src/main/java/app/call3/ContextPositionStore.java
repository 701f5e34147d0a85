/*
 * Interface for per-context message bookkeeping keyed by context id: last-seen and latest message
 * ids, positions, unread and new counts, and participant lookup.
 */
package app.call3;

public interface ContextPositionStore {
    void resetNewMessageCount(long cid);
    void setLastSeenMessage(long cid, long mid);
    long getLastMidForContext(long cid);
    int getContextPosition(long cid);
    int getPositionOfMessage(long cid, long mid);
    long getLatestMessageId(long cid);
    int getUnreadCount(long cid);
    int getNewMessageCount(long cid);
    long getParticipantsContextId(java.util.List<Integer> userIds);
}
