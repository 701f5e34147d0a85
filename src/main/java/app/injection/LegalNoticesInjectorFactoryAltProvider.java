/*
 * get() yields a new AppComponent.LegalNoticesInjectorFactoryAlt for each call, constructed from
 * the stored FragmentInjectorRegistry's appComponent and self fields at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class LegalNoticesInjectorFactoryAltProvider implements Provider<Object> {
    public final AppComponent.FragmentInjectorRegistry source;

    @Override
    public Object get() {
        return new AppComponent.LegalNoticesInjectorFactoryAlt(source.appComponent, source.self);
    }

    public LegalNoticesInjectorFactoryAltProvider(AppComponent.FragmentInjectorRegistry source) {
        this.source = source;
    }
}
