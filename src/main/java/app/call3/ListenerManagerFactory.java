package app.call3;

public final class ListenerManagerFactory implements dc.a_2 {
    /**
     * Every get returns a new ListenerManager, which keeps no state.
     */
    @Override
    public final Object get() {
        return new ListenerManager();
    }

    public static final class InstanceHolder {
        public static final ListenerManagerFactory INSTANCE = new ListenerManagerFactory();
    }
}
