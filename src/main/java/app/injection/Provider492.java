/*
 * Produces a new ActivityInjectorMapChildFactory per get(), wired to the appComponent and
 * component of the ActivityInjectorMap held in source.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider492 implements Provider<Object> {
    public final AppComponent.ActivityInjectorMap source;

    public Provider492(AppComponent.ActivityInjectorMap activityInjectorMap) {
        this.source = activityInjectorMap;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivityInjectorMapChildFactory(this.source.appComponent, this.source.component);
    }
}
