/*
 * Returns a fresh ActivityComponentChildFactory per get() call, wired to the appComponent and
 * component of the stored ActivityComponent.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider412 implements Provider<Object> {
    public final AppComponent.ActivityComponent source;

    public Provider412(AppComponent.ActivityComponent activityComponent) {
        this.source = activityComponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivityComponentChildFactory(this.source.appComponent, this.source.component);
    }
}
