/*
 * Provider that returns a new TalkBurstPlayer on every get(), with no callback or selection set;
 * Holder.instance is the shared provider.
 */
package app.call3;

public final class TalkBurstPlayerProvider implements javax.inject.Provider {

    @Override public Object get() {
        return new TalkBurstPlayer();
    }

    public static final class Holder {
        public static final TalkBurstPlayerProvider instance = new TalkBurstPlayerProvider();
    }
}
