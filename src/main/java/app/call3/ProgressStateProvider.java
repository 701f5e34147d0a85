/*
 * Provider that returns a new ProgressStateHolder, starting at Idle, on every get();
 * Holder.instance is the shared provider.
 */
package app.call3;

public final class ProgressStateProvider implements javax.inject.Provider {

    @Override public Object get() {
        return new ProgressStateHolder();
    }

    public static final class Holder {
        public static final ProgressStateProvider instance = new ProgressStateProvider();
    }
}
