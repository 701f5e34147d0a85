/*
 * Mutable record of one outgoing message, holding a temporary id, a real message id and the
 * message metadata, with equality over all three.
 */
package app.messaging;

import app.privaren.KeyEventMetaData;

import java.util.Objects;

public final class SendingMessage {

    /**
     * All fields are public and mutable while equals and hashCode read them, so changing one after
     * storing the object in a hash-based collection leaves it filed under its old hash.
     */
    public long tempId;

    public long realMid;

    public KeyEventMetaData message;

    public SendingMessage(long tempId, long realMid, KeyEventMetaData message) {
        this.tempId = tempId;
        this.realMid = realMid;
        this.message = message;
    }

    @Override
    public String toString() {
        return "SendingMessage(tempId=" + this.tempId + ", realMid=" + this.realMid + ", message=" + this.message + ')';
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof final SendingMessage that)) return false;
        if (this.tempId != that.tempId) return false;
        if (this.realMid != that.realMid) return false;
        return Objects.equals(this.message, that.message);
    }

    @Override
    public int hashCode() {
        int result = 0;
        final long tempIdHash = (int) (this.tempId ^ (this.tempId >>> 32));
        result = 31 * result + (int) (tempIdHash);
        final long realMidHash = (int) (this.realMid ^ (this.realMid >>> 32));
        result = 31 * result + (int) (realMidHash);
        // message must be non-null here, although the constructor accepts null and equals
        // tolerates it.
        result = 31 * result + this.message.hashCode();
        return result;
    }
}
