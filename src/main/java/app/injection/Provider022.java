/*
 * Builds a fresh ActivityComponent2ChildFactory per get() call from the held ActivityComponent2's
 * appComponent and component, so no instance is cached or shared.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider022 implements Provider<Object> {
    public final AppComponent.ActivityComponent2 source;

    public Provider022(AppComponent.ActivityComponent2 activityComponent2) {
        this.source = activityComponent2;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivityComponent2ChildFactory(this.source.appComponent, this.source.component);
    }
}
