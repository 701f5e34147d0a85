package app.injection;

import dc.a_2;

public final class RecentsListFragmentInjectorFactory12Provider implements a_2<Object> {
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
