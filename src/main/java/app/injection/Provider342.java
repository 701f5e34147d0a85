/*
 * Creates a new HostActivityFragmentFactory per get() from a HostActivitySubcomponent's
 * appComponent and component, the same source type Provider322 turns into a
 * HostActivityChildFactory.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider342 implements Provider<Object> {
    public final AppComponent.HostActivitySubcomponent source;

    public Provider342(AppComponent.HostActivitySubcomponent hostActivitySubcomponent) {
        this.source = hostActivitySubcomponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.HostActivityFragmentFactory(this.source.appComponent, this.source.component);
    }
}
