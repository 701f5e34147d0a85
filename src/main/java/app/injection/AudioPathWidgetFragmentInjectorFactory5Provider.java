/*
 * Supplies a new AppComponent.AudioPathWidgetFragmentInjectorFactory5 for each get() call, built
 * from the appComponent and self fields of the stored FragmentInjectorComponent2, read when get()
 * runs.
 */
package app.injection;

import javax.inject.Provider;

public final class AudioPathWidgetFragmentInjectorFactory5Provider implements Provider<Object> {
    public final AppComponent.FragmentInjectorComponent2 source;

    @Override
    public Object get() {
        return new AppComponent.AudioPathWidgetFragmentInjectorFactory5(source.appComponent, source.self);
    }

    public AudioPathWidgetFragmentInjectorFactory5Provider(AppComponent.FragmentInjectorComponent2 source) {
        this.source = source;
    }
}
