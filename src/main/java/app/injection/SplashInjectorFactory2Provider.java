/*
 * get() makes a new AppComponent.SplashInjectorFactory2 on every call from the component and self
 * fields of the held ContextMenuSubcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class SplashInjectorFactory2Provider implements Provider<Object> {
    public final AppComponent.ContextMenuSubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.SplashInjectorFactory2(source.component, source.self);
    }

    public SplashInjectorFactory2Provider(AppComponent.ContextMenuSubcomponent source) {
        this.source = source;
    }
}
