package app.injection;

import dc.a_2;

public final class OauthFactory2Provider implements a_2<Object> {

    public final AppComponent.DialogSubcomponent holder;

    public OauthFactory2Provider(AppComponent.DialogSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.OauthFactory2(holder.component, holder.self);
    }
}
