/*
 * Builds a fresh FragmentInjectorRegistryChildFactory per get() from the appComponent and
 * component fields of the stored FragmentInjectorRegistry.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider182 implements Provider<Object> {
    public final AppComponent.FragmentInjectorRegistry source;

    public Provider182(AppComponent.FragmentInjectorRegistry fragmentInjectorRegistry) {
        this.source = fragmentInjectorRegistry;
    }

    @Override
    public final Object get() {
        return new AppComponent.FragmentInjectorRegistryChildFactory(this.source.appComponent, this.source.component);
    }
}
