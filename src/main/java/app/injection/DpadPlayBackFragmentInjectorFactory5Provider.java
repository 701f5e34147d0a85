/*
 * get() creates a fresh AppComponent.DpadPlayBackFragmentInjectorFactory5 on each call from the
 * component and selfRef fields of the held ActivityComponentImpl; no instance is reused.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadPlayBackFragmentInjectorFactory5Provider implements Provider<Object> {
    public final AppComponent.ActivityComponentImpl source;

    @Override
    public Object get() {
        return new AppComponent.DpadPlayBackFragmentInjectorFactory5(source.component, source.selfRef);
    }

    public DpadPlayBackFragmentInjectorFactory5Provider(AppComponent.ActivityComponentImpl source) {
        this.source = source;
    }
}
