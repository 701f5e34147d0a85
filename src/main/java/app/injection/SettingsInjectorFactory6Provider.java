/*
 * Creates a fresh AppComponent.SettingsInjectorFactory6 for each get() call from the appComponent
 * and self fields of the held PttActivitySubcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class SettingsInjectorFactory6Provider implements Provider<Object> {
    public final AppComponent.PttActivitySubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.SettingsInjectorFactory6(source.appComponent, source.self);
    }

    public SettingsInjectorFactory6Provider(AppComponent.PttActivitySubcomponent source) {
        this.source = source;
    }
}
