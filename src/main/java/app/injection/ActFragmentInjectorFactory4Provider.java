package app.injection;

import dc.a_2;

public final class ActFragmentInjectorFactory4Provider implements a_2<Object> {

    public final AppComponent.AppSubcomponent holder;

    public ActFragmentInjectorFactory4Provider(AppComponent.AppSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ActFragmentInjectorFactory4(holder.component, holder.self);
    }
}
