/*
 * Supplies a new ListenerManager on each get() call, and InstanceHolder keeps one shared factory.
 */
package app.call3;

public final class ListenerManagerFactory implements javax.inject.Provider {
    @Override
    public final Object get() {
        return new ListenerManager();
    }

    public static final class InstanceHolder {
        public static final ListenerManagerFactory INSTANCE = new ListenerManagerFactory();
    }
}
