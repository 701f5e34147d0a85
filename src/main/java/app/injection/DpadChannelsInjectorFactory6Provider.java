/*
 * Supplies a new AppComponent.DpadChannelsInjectorFactory6 on every get() call, built from the
 * ActivityScopedModule holder's component and app fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadChannelsInjectorFactory6Provider implements Provider<Object> {

    public final AppComponent.ActivityScopedModule holder;

    public DpadChannelsInjectorFactory6Provider(AppComponent.ActivityScopedModule holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadChannelsInjectorFactory6(holder.component, holder.app);
    }
}
