/*
 * Supplies a new AppComponent.DpadActivationInjectorFactory8 on each get(), passing the
 * HostActivitySubcomponent holder's component and selfRef fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadActivationInjectorFactory8Provider implements Provider<Object> {

    public final AppComponent.HostActivitySubcomponent holder;

    public DpadActivationInjectorFactory8Provider(AppComponent.HostActivitySubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadActivationInjectorFactory8(holder.component, holder.selfRef);
    }
}
