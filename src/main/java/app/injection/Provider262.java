/*
 * Produces a fresh ActivityFragmentInjectorChildFactory per get() call, reading appComponent and
 * component from the ActivityFragmentInjectorComponent held in source.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider262 implements Provider<Object> {
    public final AppComponent.ActivityFragmentInjectorComponent source;

    public Provider262(AppComponent.ActivityFragmentInjectorComponent activityFragmentInjectorComponent) {
        this.source = activityFragmentInjectorComponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivityFragmentInjectorChildFactory(this.source.appComponent, this.source.component);
    }
}
