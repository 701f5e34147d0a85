package app.injection;

import dc.a_2;

public final class OauthFragmentInjectorFactory2Provider implements a_2<Object> {

    public final AppComponent.DpadPttActivityInjector holder;

    public OauthFragmentInjectorFactory2Provider(AppComponent.DpadPttActivityInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.OauthFragmentInjectorFactory2(holder.component, holder.self);
    }
}
