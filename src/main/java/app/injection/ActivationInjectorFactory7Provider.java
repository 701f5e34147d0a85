package app.injection;

import dc.a_2;

public final class ActivationInjectorFactory7Provider implements a_2<Object> {

    public final AppComponent.ActivityInjectorMap holder;

    public ActivationInjectorFactory7Provider(AppComponent.ActivityInjectorMap holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ActivationInjectorFactory7(holder.component, holder.self);
    }
}
