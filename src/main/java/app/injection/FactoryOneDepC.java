/*
 * Provider<Object> whose get wraps the held AppComponent's self field in a new
 * AppComponent.ComposeInjectorFactory2 on each call.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryOneDepC implements Provider<Object> {
    public final AppComponent dependencies;

    public FactoryOneDepC(AppComponent deps) {
        dependencies = deps;
    }

    @Override
    public final Object get() {
        return new AppComponent.ComposeInjectorFactory2(dependencies.self);
    }
}
