/*
 * Supplies a new AppComponent.RecentsListFragmentInjectorFactory12 on each get(), passing the
 * CallFragmentSubcomponent holder's component, app and self fields in that order, read at call
 * time.
 */
package app.injection;

import javax.inject.Provider;

public final class RecentsListFragmentInjectorFactory12Provider implements Provider<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.CallFragmentSubcomponent holder;

    public RecentsListFragmentInjectorFactory12Provider(AppComponent.CallFragmentSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.RecentsListFragmentInjectorFactory12(
                holder.component, holder.app, holder.self);
    }
}
