/*
 * get() returns a new AppComponent.RecentsListInjectorFactory12 for every call, constructed from
 * the component, parent and self fields of the stored FragmentSubcomponent4.
 */
package app.injection;

import javax.inject.Provider;

public final class RecentsListInjectorFactory12Provider implements Provider<Object> {
    public final AppComponent.FragmentSubcomponent4 source;

    @Override
    public Object get() {
        return new AppComponent.RecentsListInjectorFactory12(source.component, source.parent, source.self);
    }

    public RecentsListInjectorFactory12Provider(AppComponent.FragmentSubcomponent4 source) {
        this.source = source;
    }
}
