/*
 * Returns a new HostActivityChildFactory on each get(), built from the appComponent and component
 * of the held HostActivitySubcomponent; Provider342 reads the same source type.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider322 implements Provider<Object> {
    public final AppComponent.HostActivitySubcomponent source;

    public Provider322(AppComponent.HostActivitySubcomponent hostActivitySubcomponent) {
        this.source = hostActivitySubcomponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.HostActivityChildFactory(this.source.appComponent, this.source.component);
    }
}
