/*
 * Provider with one shared instance in SingletonHolder; every get() builds a separate
 * DatabaseContextPositionStore.
 */
package app.call3;

public final class StoreProvider implements javax.inject.Provider {

    public static final class SingletonHolder {
        public static final StoreProvider instance = new StoreProvider();
    }

    @Override
    public final Object get() {
        return new DatabaseContextPositionStore();
    }
}
