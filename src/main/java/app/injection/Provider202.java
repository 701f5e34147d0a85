/*
 * Hands out a new AppSubcomponentChildFactory on every get(), built from the held
 * AppSubcomponent's appComponent and component.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider202 implements Provider<Object> {
    public final AppComponent.AppSubcomponent source;

    public Provider202(AppComponent.AppSubcomponent appSubcomponent) {
        this.source = appSubcomponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.AppSubcomponentChildFactory(this.source.appComponent, this.source.component);
    }
}
