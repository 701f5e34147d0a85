/*
 * Hands out a new PttActivitySubcomponentChildFactory on each get(), built from the appComponent
 * and component of the held PttActivitySubcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider402 implements Provider<Object> {
    public final AppComponent.PttActivitySubcomponent source;

    public Provider402(AppComponent.PttActivitySubcomponent pttActivitySubcomponent) {
        this.source = pttActivitySubcomponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.PttActivitySubcomponentChildFactory(this.source.appComponent, this.source.component);
    }
}
