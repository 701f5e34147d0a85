package app.injection;

import dc.a_2;

public final class OauthBuilderDProvider implements a_2<Object> {

    public final AppComponent.AltInjectorHolder holder;

    public OauthBuilderDProvider(AppComponent.AltInjectorHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.OauthBuilderD(holder.app, holder.self);
    }
}
