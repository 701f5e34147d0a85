/*
 * Supplies a new AppComponent.DpadPttButtonSettingFragmentBuilder on each get(), built from the
 * PttActivityInjector holder's component and app fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadPttButtonSettingFragmentBuilderProvider implements Provider<Object> {

    public final AppComponent.PttActivityInjector holder;

    public DpadPttButtonSettingFragmentBuilderProvider(AppComponent.PttActivityInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadPttButtonSettingFragmentBuilder(holder.component, holder.app);
    }
}
