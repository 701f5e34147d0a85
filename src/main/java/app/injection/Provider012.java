/*
 * Supplies a new DispatchingInjectorChildFactory on every get() call, built from the appComponent
 * and component fields of the DispatchingInjectorSubcomponent it was constructed with.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider012 implements Provider<Object> {
    public final AppComponent.DispatchingInjectorSubcomponent source;

    public Provider012(AppComponent.DispatchingInjectorSubcomponent dispatchingInjectorSubcomponent) {
        this.source = dispatchingInjectorSubcomponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.DispatchingInjectorChildFactory(this.source.appComponent, this.source.component);
    }
}
