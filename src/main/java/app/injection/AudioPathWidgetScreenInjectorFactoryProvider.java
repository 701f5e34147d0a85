/*
 * Each get() call creates a new AppComponent.AudioPathWidgetScreenInjectorFactory from the stored
 * ActivityInjectorComponent2's appComponent and self fields; nothing is cached between calls.
 */
package app.injection;

import javax.inject.Provider;

public final class AudioPathWidgetScreenInjectorFactoryProvider implements Provider<Object> {
    public final AppComponent.ActivityInjectorComponent2 source;

    @Override
    public Object get() {
        return new AppComponent.AudioPathWidgetScreenInjectorFactory(source.appComponent, source.self);
    }

    public AudioPathWidgetScreenInjectorFactoryProvider(AppComponent.ActivityInjectorComponent2 source) {
        this.source = source;
    }
}
