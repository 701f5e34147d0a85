/*
 * Supplies a fresh ListenerChildFactory on each get(), constructed from the appComponent and
 * component of the stored ListenerSubcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider082 implements Provider<Object> {
    public final AppComponent.ListenerSubcomponent source;

    public Provider082(AppComponent.ListenerSubcomponent listenerSubcomponent) {
        this.source = listenerSubcomponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.ListenerChildFactory(this.source.appComponent, this.source.component);
    }
}
