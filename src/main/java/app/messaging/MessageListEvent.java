/*
 * Event types for a message list: one carries changed message metadata, one a delivery tally, one
 * the id of a deleted context, and two carry nothing and act as pause and resume signals. The
 * three data-carrying types compare by value, while Pause and Resume keep reference equality, so
 * code should use their shared instances or test with instanceof.
 */
package app.messaging;

import app.privaren.KeyEventMetaData;

import java.util.Objects;

public abstract class MessageListEvent {

    public MessageListEvent() {
    }

    public final static class MessageUpdated extends MessageListEvent {

        public final KeyEventMetaData update;

        public MessageUpdated(final KeyEventMetaData messUpdate) {
            // Null is rejected so hashCode can dereference update without a check.
            update = Objects.requireNonNull(messUpdate, "messUpdate");
        }

        @Override
        public String toString() {
            return "MessageUpdate(messUpdate=" + update + ')';
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) return true;
            if (!(other instanceof final MessageUpdated that)) return false;
            return Objects.equals(this.update, that.update);
        }

        @Override
        public int hashCode() {
            return this.update.hashCode();
        }
    }

    public final static class MessageDelivered extends MessageListEvent {

        public final MessageDelivery delivery;

        public MessageDelivered(MessageDelivery delivery) {
            // No null check is made here; equals copes with a null delivery through
            // Objects.equals, but hashCode calls delivery.hashCode() and needs it non-null.
            this.delivery = delivery;
        }

        @Override
        public String toString() {
            return "MessageDelivered(messDelivered=" + delivery + ')';
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) return true;
            if (!(other instanceof final MessageDelivered that)) return false;

            return Objects.equals(this.delivery, that.delivery);
        }

        @Override
        public int hashCode() {
            return this.delivery.hashCode();
        }
    }

    public final static class ContextDeleted extends MessageListEvent {

        public final long contextId;

        public ContextDeleted(long contextId) {
            this.contextId = contextId;
        }

        @Override
        public String toString() {
            return "ContextDeleted(cxtId=" + contextId + ')';
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) return true;
            if (!(other instanceof final ContextDeleted that)) return false;

            return this.contextId == that.contextId;
        }

        @Override
        public int hashCode() {
            // Same fold as Long.hashCode, so a contextId of 7 hashes to 7.
            return (int) (this.contextId ^ (this.contextId >>> 32));
        }
    }

    public final static class Pause extends MessageListEvent {

        /**
         * A new Pause() made elsewhere is not equal to this one, since equals is not overridden.
         */
        public static final Pause instance = new Pause();

        public Pause() {
        }
    }

    public final static class Resume extends MessageListEvent {

        public static final Resume instance = new Resume();

        public Resume() {
        }
    }
}
