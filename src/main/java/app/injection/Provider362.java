/*
 * Returns a freshly built FragmentInjectorGraphChildFactory per get() call, taking appComponent
 * and component from the stored FragmentInjectorGraph.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider362 implements Provider<Object> {
    public final AppComponent.FragmentInjectorGraph source;

    public Provider362(AppComponent.FragmentInjectorGraph fragmentInjectorGraph) {
        this.source = fragmentInjectorGraph;
    }

    @Override
    public final Object get() {
        return new AppComponent.FragmentInjectorGraphChildFactory(this.source.appComponent, this.source.component);
    }
}
