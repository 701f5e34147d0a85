/*
 * Supplies a new AppComponent.MapFragmentInjectorFactory16 on every get() call, built from the
 * FragmentInjectorGraph holder's component and app fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class MapFragmentInjectorFactory16Provider implements Provider<Object> {

    public final AppComponent.FragmentInjectorGraph holder;

    public MapFragmentInjectorFactory16Provider(AppComponent.FragmentInjectorGraph holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.MapFragmentInjectorFactory16(holder.component, holder.app);
    }
}
