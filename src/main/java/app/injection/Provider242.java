/*
 * Returns a newly created ActivityInjectorComponentChildFactory each time get() runs, using the
 * appComponent and component of the held ActivityInjectorComponent.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider242 implements Provider<Object> {
    public final AppComponent.ActivityInjectorComponent source;

    public Provider242(AppComponent.ActivityInjectorComponent activityInjectorComponent) {
        this.source = activityInjectorComponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivityInjectorComponentChildFactory(this.source.appComponent, this.source.component);
    }
}
