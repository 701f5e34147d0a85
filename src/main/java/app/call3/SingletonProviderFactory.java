/*
 * Provider shared through SingletonHolder's lazily created instance that returns a new
 * PositionStoreImpl on every get() call.
 */
package app.call3;

public final class SingletonProviderFactory implements javax.inject.Provider {

    public static final class SingletonHolder {
        public static final SingletonProviderFactory instance = new SingletonProviderFactory();
    }

    @Override
    public final Object get() {
        return new PositionStoreImpl();
    }
}
