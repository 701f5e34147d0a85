/*
 * Supplies a new AppComponent.OauthFactory2 on every get() call, passing the DialogSubcomponent
 * holder's component and self fields, read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class OauthFactory2Provider implements Provider<Object> {

    public final AppComponent.DialogSubcomponent holder;

    public OauthFactory2Provider(AppComponent.DialogSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.OauthFactory2(holder.component, holder.self);
    }
}
