/*
 * Creates a fresh MainInjectorChildFactory per get() call from the appComponent and component of
 * the MainInjectorFactory given at construction.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider222 implements Provider<Object> {
    public final AppComponent.MainInjectorFactory source;

    public Provider222(AppComponent.MainInjectorFactory mainInjectorFactory) {
        this.source = mainInjectorFactory;
    }

    @Override
    public final Object get() {
        return new AppComponent.MainInjectorChildFactory(this.source.appComponent, this.source.component);
    }
}
