/*
 * Models the compose area's states as a closed family: the private constructor lets only the
 * nested classes extend ComposeState, and each passes a fixed label that getName returns. The
 * stateless states offer a shared INSTANCE, but their constructors are public and they keep
 * identity equality, so new SentState() does not equal SentState.INSTANCE. Only ShowComposeState
 * compares by value.
 */
package com.milalia.eptt.android.messaging;

import androidx.annotation.Keep;

@Keep
public abstract class ComposeState {
    private final String name;
    private ComposeState(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final static class ShowComposeState extends ComposeState {
        public final boolean showEmptyMessage;

        public ShowComposeState() {
            super("Show Compose");
            showEmptyMessage = false;
        }

        public ShowComposeState(boolean showEmptyMessage) {
            super("Show Compose");
            this.showEmptyMessage = showEmptyMessage;
        }

        @Override
        public String toString() {
            return "ShowComposeState(showEmptyMessage=" + showEmptyMessage + ')';
        }

        /**
         * Equality rests on showEmptyMessage alone, since every ShowComposeState has the same
         * name; two instances built with the same flag are equal.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            } else if (!(other instanceof ShowComposeState)) {
                return false;
            } else {
                ShowComposeState state = (ShowComposeState) other;
                return showEmptyMessage == state.showEmptyMessage;
            }
        }

        @Override
        public int hashCode() {
            // Matches equals: equal flags give the same hash, 1 or 0.
            return showEmptyMessage ? 1 : 0;
        }
    }

    public final static class ResetComposeState extends ComposeState {
        public static final ResetComposeState INSTANCE = new ResetComposeState();

        public ResetComposeState() {
            super("Reset Compose");
        }
    }

    /**
     * Carries only an integer code and compares by identity, so two ErrorState(5) objects are not
     * equal.
     */
    public final static class ErrorState extends ComposeState {
        public final int errorCode;

        public ErrorState(int errorCode) {
            super("Error State");
            this.errorCode = errorCode;
        }
    }

    public final static class SentState extends ComposeState {
        public static final SentState INSTANCE = new SentState();

        public SentState() {
            super("Sent State");
        }
    }

    public final static class SendingState extends ComposeState {
        public final boolean sending;

        public SendingState(boolean sending) {
            super("Sending State");
            this.sending = sending;
        }
    }

    public final static class InitialLoadState extends ComposeState {
        public static final InitialLoadState INSTANCE = new InitialLoadState();

        public InitialLoadState() {
            super("Initial Load");
        }
    }

    public final static class PrevLoadState extends ComposeState {
        public final boolean fromPrevious;

        public PrevLoadState(boolean fromPrevious) {
            super("Prev Load");
            this.fromPrevious = fromPrevious;
        }
    }

    public final static class ShowJumpState extends ComposeState {
        public static final ShowJumpState INSTANCE = new ShowJumpState();

        public ShowJumpState() {
            super("Show Jump");
        }
    }
}
