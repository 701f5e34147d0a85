/*
 * Immutable outcome of one send in a context, pairing a temporary id with a message id and an
 * integer result, compared by all four fields.
 */
package app.messaging;

public final class MessageSent {

    public final long contextId;

    public final long tmpId;

    public final long mid;

    public final int result;

    public MessageSent(final long contextId,
                       final long tmpId,
                       final long mid,
                       final int code) {
        this.contextId = contextId;
        this.tmpId = tmpId;
        this.mid = mid;
        // The code argument is stored in the field named result.
        this.result = code;
    }

    @Override
    public String toString() {
        return "MessageSent(contextId=" + this.contextId + ", tmpId=" + this.tmpId + ", mid=" + this.mid + ", result=" + this.result + ')';
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof final MessageSent that)) return false;
        if (this.contextId != that.contextId) return false;
        if (this.tmpId != that.tmpId) return false;
        if (this.mid != that.mid) return false;
        return this.result == that.result;
    }

    @Override
    public int hashCode() {
        // This local result shadows the field, which is read back as this.result on the last step.
        int result = 0;
        final long contextIdHash = (int) (this.contextId ^ (this.contextId >>> 32));
        result = 31 * result + (int) (contextIdHash);
        final long tmpIdHash = (int) (this.tmpId ^ (this.tmpId >>> 32));
        result = 31 * result + (int) (tmpIdHash);
        final long midHash = (int) (this.mid ^ (this.mid >>> 32));
        result = 31 * result + (int) (midHash);
        // With all three ids zero and a result code of 7, every earlier step adds 0 and the hash
        // comes out as 7.
        result = 31 * result + this.result;
        return result;
    }
}
