/*
 * Supplies a new AppComponent.OauthBuilderD on every get() call, built from the
 * AltInjectorHolder's app and self fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class OauthBuilderDProvider implements Provider<Object> {

    public final AppComponent.AltInjectorHolder holder;

    public OauthBuilderDProvider(AppComponent.AltInjectorHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.OauthBuilderD(holder.app, holder.self);
    }
}
