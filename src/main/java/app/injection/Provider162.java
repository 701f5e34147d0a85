/*
 * Returns a newly built ActivityInjectorSubcomponentChildFactory on each get(), taking
 * appComponent and component from the ActivityInjectorSubcomponent passed to the constructor.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider162 implements Provider<Object> {
    public final AppComponent.ActivityInjectorSubcomponent source;

    public Provider162(AppComponent.ActivityInjectorSubcomponent activityInjectorSubcomponent) {
        this.source = activityInjectorSubcomponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivityInjectorSubcomponentChildFactory(this.source.appComponent, this.source.component);
    }
}
