/*
 * Produces a new AppInjectorChildFactory every time get() runs, using the held
 * AppInjectorComponent's appComponent and component fields.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider422 implements Provider<Object> {
    public final AppComponent.AppInjectorComponent source;

    public Provider422(AppComponent.AppInjectorComponent appInjectorComponent) {
        this.source = appInjectorComponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.AppInjectorChildFactory(this.source.appComponent, this.source.component);
    }
}
