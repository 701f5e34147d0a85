package app.call3;

/**
 * Only this provider is shared, through SingletonHolder; every get() returns a new
 * ContextPositionStoreImpl.
 */
public final class StoreProvider implements dc.a_2 {

    public static final class SingletonHolder {
        public static final StoreProvider instance = new StoreProvider();
    }

    @Override
    public final Object get() {
        return new ContextPositionStoreImpl();
    }
}
