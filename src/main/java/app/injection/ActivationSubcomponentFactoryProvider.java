package app.injection;

import dc.a_2;

public final class ActivationSubcomponentFactoryProvider implements a_2<Object> {

    public final AppComponent.ListenerSubcomponent holder;

    public ActivationSubcomponentFactoryProvider(AppComponent.ListenerSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ActivationSubcomponentFactory(holder.component, holder.selfRef);
    }
}
