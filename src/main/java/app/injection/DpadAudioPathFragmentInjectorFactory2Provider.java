/*
 * Each get() call returns a new AppComponent.DpadAudioPathFragmentInjectorFactory2 built from the
 * held FragmentInjectorGraph's component and subcomponent fields; no instance is shared between
 * calls.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadAudioPathFragmentInjectorFactory2Provider implements Provider<Object> {
    public final AppComponent.FragmentInjectorGraph source;

    @Override
    public Object get() {
        return new AppComponent.DpadAudioPathFragmentInjectorFactory2(source.component, source.subcomponent);
    }

    public DpadAudioPathFragmentInjectorFactory2Provider(AppComponent.FragmentInjectorGraph source) {
        this.source = source;
    }
}
