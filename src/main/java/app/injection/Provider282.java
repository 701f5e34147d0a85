/*
 * Returns a fresh FragmentInjectorComponentChildFactory on each get(), built from the appComponent
 * and component of the stored FragmentInjectorComponent.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider282 implements Provider<Object> {
    public final AppComponent.FragmentInjectorComponent source;

    public Provider282(AppComponent.FragmentInjectorComponent fragmentInjectorComponent) {
        this.source = fragmentInjectorComponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.FragmentInjectorComponentChildFactory(this.source.appComponent, this.source.component);
    }
}
