/*
 * Every get() call yields a new AppComponent.SettingsFragmentSubcomponentFactory5 made from the
 * stored ContactFactory's component and self fields, read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class SettingsFragmentSubcomponentFactory5Provider implements Provider<Object> {
    public final AppComponent.ContactFactory source;

    @Override
    public Object get() {
        return new AppComponent.SettingsFragmentSubcomponentFactory5(source.component, source.self);
    }

    public SettingsFragmentSubcomponentFactory5Provider(AppComponent.ContactFactory source) {
        this.source = source;
    }
}
