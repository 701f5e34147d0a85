/*
 * Supplies a new AppComponent.SettingsFragmentInjectorFactory2 on every get() call, passing the
 * FragmentInjectorRegistry holder's appComponent and self fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class SettingsFragmentInjectorFactory2Provider implements Provider<Object> {

    public final AppComponent.FragmentInjectorRegistry holder;

    public SettingsFragmentInjectorFactory2Provider(AppComponent.FragmentInjectorRegistry holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.SettingsFragmentInjectorFactory2(holder.appComponent, holder.self);
    }
}
