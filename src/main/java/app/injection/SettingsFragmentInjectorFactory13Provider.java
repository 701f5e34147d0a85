package app.injection;

import dc.a_2;

public final class SettingsFragmentInjectorFactory13Provider implements a_2<Object> {

    public final AppComponent.ActivityComponentImpl holder;

    public SettingsFragmentInjectorFactory13Provider(AppComponent.ActivityComponentImpl holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.SettingsFragmentInjectorFactory13(holder.component, holder.selfRef);
    }
}
