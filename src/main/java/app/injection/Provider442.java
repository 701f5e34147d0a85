/*
 * Creates a fresh PttActivityFragmentFactory per get() from the appComponent and component of a
 * PttActivityInjector, the source type Provider432 also uses.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider442 implements Provider<Object> {
    public final AppComponent.PttActivityInjector source;

    public Provider442(AppComponent.PttActivityInjector pttActivityInjector) {
        this.source = pttActivityInjector;
    }

    @Override
    public final Object get() {
        return new AppComponent.PttActivityFragmentFactory(this.source.appComponent, this.source.component);
    }
}
