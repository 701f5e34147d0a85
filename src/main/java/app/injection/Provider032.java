/*
 * Returns, on every get(), a newly created ActivitySubcomponentChildFactory wired to the
 * appComponent and component read from the stored ActivitySubcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider032 implements Provider<Object> {
    public final AppComponent.ActivitySubcomponent source;

    public Provider032(AppComponent.ActivitySubcomponent activitySubcomponent) {
        this.source = activitySubcomponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivitySubcomponentChildFactory(this.source.appComponent, this.source.component);
    }
}
