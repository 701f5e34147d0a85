/*
 * Supplies a new AppComponent.ActFragmentInjectorFactory4 on each get(), built from the
 * AppSubcomponent holder's component and self fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class ActFragmentInjectorFactory4Provider implements Provider<Object> {

    public final AppComponent.AppSubcomponent holder;

    public ActFragmentInjectorFactory4Provider(AppComponent.AppSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ActFragmentInjectorFactory4(holder.component, holder.self);
    }
}
