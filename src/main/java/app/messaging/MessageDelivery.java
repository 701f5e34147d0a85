/*
 * Immutable delivery tally for one message in one context: how many recipients in total, how many
 * received it and how many opened it, with value equality over all five fields.
 */
package app.messaging;

public final class MessageDelivery {

    public final long contextId;

    public final long mid;

    public final int total;

    public final int received;

    public final int opened;

    public MessageDelivery(final long contextId,
                           final long mid,
                           final int total,
                           final int received,
                           final int counter) {
        this.contextId = contextId;
        this.mid = mid;
        this.total = total;
        this.received = received;
        // The constructor's last argument, counter, is what lands in opened.
        this.opened = counter;
    }

    @Override
    public String toString() {
        return "MessageDelivery(contextId=" + contextId + ", mid=" + mid + ", total=" + total
                + ", received=" + received + ", opened=" + opened + ')';
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof final MessageDelivery that)) return false;
        if (this.contextId != that.contextId) return false;
        if (this.mid != that.mid) return false;
        if (this.total != that.total) return false;
        if (this.received != that.received) return false;
        return this.opened == that.opened;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Each long is folded into an int by XORing its high half into its low half, as
        // Long.hashCode does; for contextId = (1L << 32) | 5 the fold gives 5 ^ 1 = 4.
        final long contextIdHash = (int) (this.contextId ^ (this.contextId >>> 32));
        result = 31 * result + (int) (contextIdHash);
        final long midHash = (int) (this.mid ^ (this.mid >>> 32));
        result = 31 * result + (int) (midHash);
        // Each step multiplies by 31 before adding, so field order changes the hash, and int
        // overflow simply wraps.
        result = 31 * result + this.total;
        result = 31 * result + this.received;
        result = 31 * result + this.opened;
        return result;
    }
}
