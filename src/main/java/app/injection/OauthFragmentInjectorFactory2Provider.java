/*
 * Supplies a new AppComponent.OauthFragmentInjectorFactory2 on each get(), built from the
 * DpadPttActivityInjector holder's component and self fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class OauthFragmentInjectorFactory2Provider implements Provider<Object> {

    public final AppComponent.DpadPttActivityInjector holder;

    public OauthFragmentInjectorFactory2Provider(AppComponent.DpadPttActivityInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.OauthFragmentInjectorFactory2(holder.component, holder.self);
    }
}
