package app.injection;

import dc.a_2;

public final class DpadPlayBackInjectorFactoryProvider implements a_2<Object> {

    public final AppComponent.HostActivitySubcomponent holder;

    public DpadPlayBackInjectorFactoryProvider(AppComponent.HostActivitySubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadPlayBackInjectorFactory(holder.component, holder.selfRef);
    }
}
