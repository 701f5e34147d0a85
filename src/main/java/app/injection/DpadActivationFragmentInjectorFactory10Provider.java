/*
 * Creates a new AppComponent.DpadActivationFragmentInjectorFactory10 on every get() call from the
 * component and selfRef fields of the stored ActivityComponentImpl, read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadActivationFragmentInjectorFactory10Provider implements Provider<Object> {
    public final AppComponent.ActivityComponentImpl source;

    @Override
    public Object get() {
        return new AppComponent.DpadActivationFragmentInjectorFactory10(source.component, source.selfRef);
    }

    public DpadActivationFragmentInjectorFactory10Provider(AppComponent.ActivityComponentImpl source) {
        this.source = source;
    }
}
