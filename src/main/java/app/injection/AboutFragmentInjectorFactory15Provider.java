/*
 * Supplies, on each get() call, a new AppComponent.AboutFragmentInjectorFactory15 built from the
 * component and self fields of the held FragmentSubcomponent3, read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class AboutFragmentInjectorFactory15Provider implements Provider<Object> {
    public final AppComponent.FragmentSubcomponent3 source;

    @Override
    public Object get() {
        return new AppComponent.AboutFragmentInjectorFactory15(source.component, source.self);
    }

    public AboutFragmentInjectorFactory15Provider(AppComponent.FragmentSubcomponent3 source) {
        this.source = source;
    }
}
