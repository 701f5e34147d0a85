package app.injection;

import dc.a_2;

public final class LegalNoticesInjectorFactory8Provider implements a_2<Object> {

    public final AppComponent.ActivityHostInjector holder;

    public LegalNoticesInjectorFactory8Provider(AppComponent.ActivityHostInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.LegalNoticesInjectorFactory8(holder.appComponent, holder.self);
    }
}
