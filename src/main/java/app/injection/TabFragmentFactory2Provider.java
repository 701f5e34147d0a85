/*
 * Supplies a new AppComponent.TabFragmentFactory2 on every get() call, built from the
 * ActivityInjectorSubcomponent holder's component and self fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class TabFragmentFactory2Provider implements Provider<Object> {

    public final AppComponent.ActivityInjectorSubcomponent holder;

    public TabFragmentFactory2Provider(AppComponent.ActivityInjectorSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.TabFragmentFactory2(holder.component, holder.self);
    }
}
