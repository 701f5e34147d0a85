/*
 * Supplies a new AppComponent.PlayBackFragmentInjectorFactory12 on every get() call, built from
 * the FragmentInjectorComponent holder's component and selfInjector fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class PlayBackFragmentInjectorFactory12Provider implements Provider<Object> {

    public final AppComponent.FragmentInjectorComponent holder;

    public PlayBackFragmentInjectorFactory12Provider(AppComponent.FragmentInjectorComponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.PlayBackFragmentInjectorFactory12(holder.component, holder.selfInjector);
    }
}
