package app.injection;

import dc.a_2;

public final class PTTButtonSettingFragmentInjectorFactoryProvider implements a_2<Object> {

    public final AppComponent.DpadFragmentModule holder;

    public PTTButtonSettingFragmentInjectorFactoryProvider(AppComponent.DpadFragmentModule holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.PTTButtonSettingFragmentInjectorFactory(holder.component, holder.self);
    }
}
