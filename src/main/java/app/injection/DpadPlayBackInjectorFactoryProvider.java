/*
 * Supplies a new AppComponent.DpadPlayBackInjectorFactory on every get() call, passing the
 * HostActivitySubcomponent holder's component and selfRef fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadPlayBackInjectorFactoryProvider implements Provider<Object> {

    public final AppComponent.HostActivitySubcomponent holder;

    public DpadPlayBackInjectorFactoryProvider(AppComponent.HostActivitySubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadPlayBackInjectorFactory(holder.component, holder.selfRef);
    }
}
