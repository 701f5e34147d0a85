package app.call3;

/**
 * Only this provider is shared, through SingletonHolder; every get() returns a new
 * DatabaseContextPositionStore.
 */
public final class ServiceProvider implements dc.a_2 {

    public static final class SingletonHolder {
        public static final ServiceProvider instance = new ServiceProvider();
    }

    @Override
    public final Object get() {
        return new DatabaseContextPositionStore();
    }
}
