/*
 * Immutable value holding a threadId, a firstThreadMid and a prevLoadStartPos, compared and hashed
 * by all three.
 */
package app.messaging;

public final class PreviousMessageLoad {

    public PreviousMessageLoad(final long threadId, final long firstThreadMid, final int prevLoadStartPos) {
        this.threadId = threadId;
        this.firstThreadMid = firstThreadMid;
        this.prevLoadStartPos = prevLoadStartPos;
    }

    public final long threadId;

    public final long firstThreadMid;

    public final int prevLoadStartPos;

    @Override
    public String toString() {
        // The printed label is PrevMessLoad rather than the class name.
        return "PrevMessLoad(" +
                "threadId=" + this.threadId + ", " +
                "firstThreadMid=" + this.firstThreadMid + ", " +
                "prevLoadStartPos=" + this.prevLoadStartPos + ')';
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof final PreviousMessageLoad that)) return false;
        if (this.threadId != that.threadId) return false;
        if (this.firstThreadMid != that.firstThreadMid) return false;
        return this.prevLoadStartPos == that.prevLoadStartPos;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // For threadId 3, firstThreadMid 10 and prevLoadStartPos 2, the steps run 0, then 3, then
        // 31 times 3 plus 10 = 103, then 31 times 103 plus 2 = 3195.
        final long threadIdHash = (int) (this.threadId ^ (this.threadId >>> 32));
        result = 31 * result + (int) (threadIdHash);
        final long firstThreadMidHash = (int) (this.firstThreadMid ^ (this.firstThreadMid >>> 32));
        result = 31 * result + (int) (firstThreadMidHash);
        result = 31 * result + this.prevLoadStartPos;
        return result;
    }
}
