/*
 * get() builds a new AppComponent.PlayBackSubcomponentFactoryB for each call from the held
 * ActivityInjectorComponent's component and self fields, read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class PlayBackSubcomponentFactoryBProvider implements Provider<Object> {
    public final AppComponent.ActivityInjectorComponent source;

    @Override
    public Object get() {
        return new AppComponent.PlayBackSubcomponentFactoryB(source.component, source.self);
    }

    public PlayBackSubcomponentFactoryBProvider(AppComponent.ActivityInjectorComponent source) {
        this.source = source;
    }
}
