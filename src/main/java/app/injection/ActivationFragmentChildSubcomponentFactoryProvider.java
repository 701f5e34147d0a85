/*
 * Creates a new AppComponent.ActivationFragmentChildSubcomponentFactory on every get() call from
 * the appComponent and self fields of the stored MainInjectorFactory; nothing is cached between
 * calls.
 */
package app.injection;

import javax.inject.Provider;

public final class ActivationFragmentChildSubcomponentFactoryProvider implements Provider<Object> {
    public final AppComponent.MainInjectorFactory source;

    @Override
    public Object get() {
        return new AppComponent.ActivationFragmentChildSubcomponentFactory(source.appComponent, source.self);
    }

    public ActivationFragmentChildSubcomponentFactoryProvider(AppComponent.MainInjectorFactory source) {
        this.source = source;
    }
}
