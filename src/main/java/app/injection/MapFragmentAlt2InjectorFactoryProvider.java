/*
 * Supplies a new AppComponent.MapFragmentAlt2InjectorFactory on each get(), passing the
 * ActivityComponent2 holder's component and self fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class MapFragmentAlt2InjectorFactoryProvider implements Provider<Object> {

    public final AppComponent.ActivityComponent2 holder;

    public MapFragmentAlt2InjectorFactoryProvider(AppComponent.ActivityComponent2 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.MapFragmentAlt2InjectorFactory(holder.component, holder.self);
    }
}
