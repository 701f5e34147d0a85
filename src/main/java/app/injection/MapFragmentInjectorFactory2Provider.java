/*
 * Each get() call builds a new AppComponent.MapFragmentInjectorFactory2 from the held
 * ActivityInjector3's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class MapFragmentInjectorFactory2Provider implements Provider<Object> {
    public final AppComponent.ActivityInjector3 source;

    @Override
    public Object get() {
        return new AppComponent.MapFragmentInjectorFactory2(source.appComponent, source.self);
    }

    public MapFragmentInjectorFactory2Provider(AppComponent.ActivityInjector3 source) {
        this.source = source;
    }
}
