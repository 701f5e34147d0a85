/*
 * Each get() creates a separate ActivityInjector2ChildFactory from the appComponent and component
 * fields of the ActivityInjector2 given to the constructor.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider302 implements Provider<Object> {
    public final AppComponent.ActivityInjector2 source;

    public Provider302(AppComponent.ActivityInjector2 activityInjector2) {
        this.source = activityInjector2;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivityInjector2ChildFactory(this.source.appComponent, this.source.component);
    }
}
