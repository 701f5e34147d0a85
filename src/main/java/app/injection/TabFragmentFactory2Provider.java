package app.injection;

import dc.a_2;

public final class TabFragmentFactory2Provider implements a_2<Object> {

    public final AppComponent.ActivityInjectorSubcomponent holder;

    public TabFragmentFactory2Provider(AppComponent.ActivityInjectorSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.TabFragmentFactory2(holder.component, holder.self);
    }
}
