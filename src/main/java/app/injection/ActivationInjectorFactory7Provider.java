/*
 * Supplies a new AppComponent.ActivationInjectorFactory7 on every get() call, built from the
 * ActivityInjectorMap holder's component and self fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ActivationInjectorFactory7Provider implements Provider<Object> {

    public final AppComponent.ActivityInjectorMap holder;

    public ActivationInjectorFactory7Provider(AppComponent.ActivityInjectorMap holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ActivationInjectorFactory7(holder.component, holder.self);
    }
}
