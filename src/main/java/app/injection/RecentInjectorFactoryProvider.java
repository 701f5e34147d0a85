/*
 * Every get() call makes a new AppComponent.RecentInjectorFactory from the held AppComponent's
 * self field, so no instance is shared.
 */
package app.injection;

import javax.inject.Provider;

public final class RecentInjectorFactoryProvider implements Provider<Object> {
    public final AppComponent source;

    @Override
    public Object get() {
        return new AppComponent.RecentInjectorFactory(source.self);
    }

    public RecentInjectorFactoryProvider(AppComponent source) {
        this.source = source;
    }
}
