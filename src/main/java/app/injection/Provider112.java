/*
 * Creates a fresh FragmentInjectorChildFactory per get(), passing along the appComponent and
 * component of the FragmentInjectorFactory stored at construction.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider112 implements Provider<Object> {
    public final AppComponent.FragmentInjectorFactory source;

    public Provider112(AppComponent.FragmentInjectorFactory fragmentInjectorFactory) {
        this.source = fragmentInjectorFactory;
    }

    @Override
    public final Object get() {
        return new AppComponent.FragmentInjectorChildFactory(this.source.appComponent, this.source.component);
    }
}
