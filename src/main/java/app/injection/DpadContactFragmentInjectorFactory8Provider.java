/*
 * Supplies a new AppComponent.DpadContactFragmentInjectorFactory8 on every get() call, passing the
 * FragmentInjectorComponent2 holder's appComponent and self fields, which are read when get()
 * runs.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadContactFragmentInjectorFactory8Provider implements Provider<Object> {

    public final AppComponent.FragmentInjectorComponent2 holder;

    public DpadContactFragmentInjectorFactory8Provider(AppComponent.FragmentInjectorComponent2 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadContactFragmentInjectorFactory8(holder.appComponent, holder.self);
    }
}
