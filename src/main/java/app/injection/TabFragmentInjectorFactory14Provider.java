/*
 * Each get() call creates a new AppComponent.TabFragmentInjectorFactory14 from the stored
 * AppInjector's appComponent and selfInjector fields at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class TabFragmentInjectorFactory14Provider implements Provider<Object> {
    public final AppComponent.AppInjector source;

    @Override
    public Object get() {
        return new AppComponent.TabFragmentInjectorFactory14(source.appComponent, source.selfInjector);
    }

    public TabFragmentInjectorFactory14Provider(AppComponent.AppInjector source) {
        this.source = source;
    }
}
