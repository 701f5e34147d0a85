/*
 * Supplies a new AppComponent.PTTButtonSettingFragmentInjectorFactory on each get(), passing the
 * DpadFragmentModule holder's component and self fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class PTTButtonSettingFragmentInjectorFactoryProvider implements Provider<Object> {

    public final AppComponent.DpadFragmentModule holder;

    public PTTButtonSettingFragmentInjectorFactoryProvider(AppComponent.DpadFragmentModule holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.PTTButtonSettingFragmentInjectorFactory(holder.component, holder.self);
    }
}
