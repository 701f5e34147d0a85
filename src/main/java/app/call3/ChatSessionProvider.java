/*
 * Provider that returns a fresh ChatService on every get(); Holder.instance keeps one shared
 * provider.
 */
package app.call3;

public final class ChatSessionProvider implements javax.inject.Provider {

    @Override public Object get() {
        return new ChatService();
    }

    public static final class Holder {
        public static final ChatSessionProvider instance = new ChatSessionProvider();
    }
}
