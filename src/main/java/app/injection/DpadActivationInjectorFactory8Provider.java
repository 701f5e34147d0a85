package app.injection;

import dc.a_2;

public final class DpadActivationInjectorFactory8Provider implements a_2<Object> {

    public final AppComponent.HostActivitySubcomponent holder;

    public DpadActivationInjectorFactory8Provider(AppComponent.HostActivitySubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadActivationInjectorFactory8(holder.component, holder.selfRef);
    }
}
