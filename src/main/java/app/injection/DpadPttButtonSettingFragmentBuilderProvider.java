package app.injection;

import dc.a_2;

public final class DpadPttButtonSettingFragmentBuilderProvider implements a_2<Object> {

    public final AppComponent.PttActivityInjector holder;

    public DpadPttButtonSettingFragmentBuilderProvider(AppComponent.PttActivityInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadPttButtonSettingFragmentBuilder(holder.component, holder.app);
    }
}
