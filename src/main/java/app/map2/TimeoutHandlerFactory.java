/*
 * Provider creating a fresh TimeoutHandler on each get(); InstanceHolder keeps one shared factory
 * instance.
 */
package app.map2;

public final class TimeoutHandlerFactory implements javax.inject.Provider {

    @Override
    public final Object get() {
        return new TimeoutHandler();
    }

    public TimeoutHandlerFactory() {
    }

    public static final class InstanceHolder {

        public static final TimeoutHandlerFactory instance = new TimeoutHandlerFactory();
    }
}
