/*
 * Provider<Object> whose get wraps the held AppComponent's self field in a new
 * AppComponent.ActivityInjectorFactory7 on each call.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryOneDepB implements Provider<Object> {
    public final AppComponent dependencies;

    public FactoryOneDepB(AppComponent deps) {
        dependencies = deps;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivityInjectorFactory7(dependencies.self);
    }
}
