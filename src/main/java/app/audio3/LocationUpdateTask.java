/*
 * Runnable that holds a cid, an optional id range, a parent id and a count, and on run hands them
 * to the listener's onRangeChanged in that order, with the range reduced to its omid.
 */
package app.audio3;

import app.core3.MessageDatabase;

public final class LocationUpdateTask implements Runnable {
    public final MessageListener listener;

    public final long cid;
    public final MessageDatabase.IdRange range;
    public final long mid;
    public final int count;

    public LocationUpdateTask(MessageListener l, long cid, MessageDatabase.IdRange r, long parent, int count) {
        this.listener = l;
        this.cid = cid;
        this.range = r;
        this.mid = parent;
        this.count = count;
    }

    @Override
    public void run() {
        // A null range is reported as temporary id -1. mid carries the constructor's parent argument.
        listener.onRangeChanged(this.cid, (this.range != null ? this.range.omid : -1L), this.mid, this.count);
    }
}
