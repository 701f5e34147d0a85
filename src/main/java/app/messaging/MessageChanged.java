/*
 * Immutable wrapper around one message's metadata, compared and hashed by that metadata alone.
 */
package app.messaging;

import app.privaren.KeyEventMetaData;

import java.util.Objects;

public final class MessageChanged {

    public final KeyEventMetaData message;

    @Override
    public String toString() {
        return "MessageUpdate(message=" + message + ')';
    }

    public MessageChanged(KeyEventMetaData message) {
        // Rejecting null here keeps hashCode, which calls message.hashCode() directly, from
        // throwing later.
        this.message = Objects.requireNonNull(message, "message");
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof final MessageChanged that)) return false;
        return Objects.equals(this.message, that.message);
    }

    @Override
    public int hashCode() {
        return this.message.hashCode();
    }
}
