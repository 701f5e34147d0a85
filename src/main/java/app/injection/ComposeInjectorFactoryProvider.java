/*
 * Supplies a new AppComponent.ComposeInjectorFactory for each get() call, built from the component
 * and self fields of the held ActivityFragmentInjectorComponent as they are then.
 */
package app.injection;

import javax.inject.Provider;

public final class ComposeInjectorFactoryProvider implements Provider<Object> {
    public final AppComponent.ActivityFragmentInjectorComponent source;

    @Override
    public Object get() {
        return new AppComponent.ComposeInjectorFactory(source.component, source.self);
    }

    public ComposeInjectorFactoryProvider(AppComponent.ActivityFragmentInjectorComponent source) {
        this.source = source;
    }
}
