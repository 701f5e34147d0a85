package app.injection;

import dc.a_2;

public final class CreateGroupInjectorFactoryProvider implements a_2<Object> {

    public final AppComponent.PttActivitySubcomponent holder;

    public CreateGroupInjectorFactoryProvider(AppComponent.PttActivitySubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.CreateGroupInjectorFactory(holder.appComponent, holder.self);
    }
}
