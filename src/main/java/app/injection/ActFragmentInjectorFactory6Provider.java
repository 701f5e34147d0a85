package app.injection;

import dc.a_2;

public final class ActFragmentInjectorFactory6Provider implements a_2<Object> {

    public final AppComponent.AppInjectorComponent holder;

    public ActFragmentInjectorFactory6Provider(AppComponent.AppInjectorComponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ActFragmentInjectorFactory6(holder.appComponent, holder.self);
    }
}
