/*
 * Builds a new PttActivityChildFactory on each get() from a PttActivityInjector's appComponent and
 * component; Provider442 reads the same source type for another factory.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider432 implements Provider<Object> {
    public final AppComponent.PttActivityInjector source;

    public Provider432(AppComponent.PttActivityInjector pttActivityInjector) {
        this.source = pttActivityInjector;
    }

    @Override
    public final Object get() {
        return new AppComponent.PttActivityChildFactory(this.source.appComponent, this.source.component);
    }
}
