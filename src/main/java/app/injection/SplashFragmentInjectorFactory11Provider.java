/*
 * Returns a new AppComponent.SplashFragmentInjectorFactory11 on each get() call, built from the
 * stored FragmentInjectorGraph's component and subcomponent fields; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class SplashFragmentInjectorFactory11Provider implements Provider<Object> {
    public final AppComponent.FragmentInjectorGraph source;

    @Override
    public Object get() {
        return new AppComponent.SplashFragmentInjectorFactory11(source.component, source.subcomponent);
    }

    public SplashFragmentInjectorFactory11Provider(AppComponent.FragmentInjectorGraph source) {
        this.source = source;
    }
}
