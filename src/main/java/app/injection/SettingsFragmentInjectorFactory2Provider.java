package app.injection;

import dc.a_2;

public final class SettingsFragmentInjectorFactory2Provider implements a_2<Object> {

    public final AppComponent.FragmentInjectorRegistry holder;

    public SettingsFragmentInjectorFactory2Provider(AppComponent.FragmentInjectorRegistry holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.SettingsFragmentInjectorFactory2(holder.appComponent, holder.self);
    }
}
