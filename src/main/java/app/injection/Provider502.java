/*
 * Returns a new ActivityScopedChildFactory on every get() from an ActivityScopedModule's
 * appComponent and component; Provider512 builds a different factory from the same type.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider502 implements Provider<Object> {
    public final AppComponent.ActivityScopedModule source;

    public Provider502(AppComponent.ActivityScopedModule activityScopedModule) {
        this.source = activityScopedModule;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivityScopedChildFactory(this.source.appComponent, this.source.component);
    }
}
