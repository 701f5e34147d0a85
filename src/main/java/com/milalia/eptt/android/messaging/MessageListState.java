/*
 * Models the message list's states as a closed family: the private constructor lets only the
 * nested classes extend it, and most of them expose a shared INSTANCE. None overrides equals, so a
 * == check against INSTANCE holds only for that shared object, while instanceof matches any
 * instance.
 */
package com.milalia.eptt.android.messaging;

import androidx.annotation.Keep;

@Keep
public abstract class MessageListState {
    private MessageListState () {}

    public final static class IdleState extends MessageListState {
        public static final IdleState INSTANCE = new IdleState();

        public IdleState() {}
    }

    public final static class LoadingState extends MessageListState {
        /**
         * LoadingState has no INSTANCE and a protected constructor, so only code in this package
         * or the outer class can create one.
         */
        protected LoadingState() {}
    }

    public final static class LoadedState extends MessageListState {
        public static final LoadedState INSTANCE = new LoadedState();

        public LoadedState() {}
    }

    public final static class EmptyState extends MessageListState {
        public static final EmptyState INSTANCE = new EmptyState();

        public EmptyState() {}
    }

    public final static class RefreshingState extends MessageListState {
        public static final RefreshingState INSTANCE = new RefreshingState();

        public RefreshingState() {}
    }

    public final static class ErrorState extends MessageListState {
        public static final ErrorState INSTANCE = new ErrorState();

        public ErrorState() {}
    }

    public final static class PositionSelectedState extends MessageListState {
        public final int position;

        public PositionSelectedState(int position) {
            this.position = position;
        }
    }
}
