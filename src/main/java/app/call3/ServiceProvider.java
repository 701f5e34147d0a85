/*
 * Provider shared through its SingletonHolder instance that returns a new
 * DatabaseContextPositionStore on every get() call.
 */
package app.call3;

public final class ServiceProvider implements javax.inject.Provider {

    public static final class SingletonHolder {
        public static final ServiceProvider instance = new ServiceProvider();
    }

    @Override
    public final Object get() {
        return new DatabaseContextPositionStore();
    }
}
