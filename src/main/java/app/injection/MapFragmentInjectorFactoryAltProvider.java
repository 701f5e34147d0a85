/*
 * Returns a new AppComponent.MapFragmentInjectorFactoryAlt on every get() call, made from the
 * component and self fields of the stored ActivityInjectorSubcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class MapFragmentInjectorFactoryAltProvider implements Provider<Object> {
    public final AppComponent.ActivityInjectorSubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.MapFragmentInjectorFactoryAlt(source.component, source.self);
    }

    public MapFragmentInjectorFactoryAltProvider(AppComponent.ActivityInjectorSubcomponent source) {
        this.source = source;
    }
}
