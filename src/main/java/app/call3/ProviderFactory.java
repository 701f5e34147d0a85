/*
 * Provider that returns a new InjectableComponent on each get(); Holder keeps one shared factory.
 */
package app.call3;

public final class ProviderFactory implements javax.inject.Provider {

    public static final class Holder {
        public static final ProviderFactory INSTANCE = new ProviderFactory();
    }

    @Override
    public final Object get() {
        return new InjectableComponent();
    }
}
