/*
 * Supplies a new AppComponent.TabFragmentInjectorFactory15 for each get() call, built from the
 * component and self fields of the held DpadPttActivityInjector; no instance is reused.
 */
package app.injection;

import javax.inject.Provider;

public final class TabFragmentInjectorFactory15Provider implements Provider<Object> {
    public final AppComponent.DpadPttActivityInjector source;

    @Override
    public Object get() {
        return new AppComponent.TabFragmentInjectorFactory15(source.component, source.self);
    }

    public TabFragmentInjectorFactory15Provider(AppComponent.DpadPttActivityInjector source) {
        this.source = source;
    }
}
