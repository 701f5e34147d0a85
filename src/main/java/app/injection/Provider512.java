/*
 * Creates a fresh ActivityScopedFragmentFactory per get() from the appComponent and component of
 * an ActivityScopedModule, the source type Provider502 also reads.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider512 implements Provider<Object> {
    public final AppComponent.ActivityScopedModule source;

    public Provider512(AppComponent.ActivityScopedModule activityScopedModule) {
        this.source = activityScopedModule;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivityScopedFragmentFactory(this.source.appComponent, this.source.component);
    }
}
