/*
 * Supplies a new AppComponent.DpadInCallScreenFragmentBuilder on every get() call, built from the
 * PttActivityInjector holder's component and app fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadInCallScreenFragmentBuilderProvider implements Provider<Object> {

    public final AppComponent.PttActivityInjector holder;

    public DpadInCallScreenFragmentBuilderProvider(AppComponent.PttActivityInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadInCallScreenFragmentBuilder(holder.component, holder.app);
    }
}
