/*
 * Each get() call makes a new AppComponent.AppActivityInjectorFactory from the held AppComponent's
 * self field, so no instance is shared.
 */
package app.injection;

import javax.inject.Provider;

public final class AppActivityInjectorFactoryProvider implements Provider<Object> {
    public final AppComponent source;

    @Override
    public Object get() {
        return new AppComponent.AppActivityInjectorFactory(source.self);
    }

    public AppActivityInjectorFactoryProvider(AppComponent source) {
        this.source = source;
    }
}
