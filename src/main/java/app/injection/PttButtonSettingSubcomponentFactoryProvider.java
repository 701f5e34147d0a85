package app.injection;

import dc.a_2;

public final class PttButtonSettingSubcomponentFactoryProvider implements a_2<Object> {

    public final AppComponent.ActivityInjectorComponent holder;

    public PttButtonSettingSubcomponentFactoryProvider(AppComponent.ActivityInjectorComponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.PttButtonSettingSubcomponentFactory(holder.component, holder.self);
    }
}
