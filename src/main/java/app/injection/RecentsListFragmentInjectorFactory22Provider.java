/*
 * Creates a new AppComponent.RecentsListFragmentInjectorFactory22 on each get() call from the
 * outer, activityDeps and self fields of the stored TabFragmentInjector3, passed in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class RecentsListFragmentInjectorFactory22Provider implements Provider<Object> {
    public final AppComponent.TabFragmentInjector3 source;

    @Override
    public Object get() {
        return new AppComponent.RecentsListFragmentInjectorFactory22(source.outer, source.activityDeps, source.self);
    }

    public RecentsListFragmentInjectorFactory22Provider(AppComponent.TabFragmentInjector3 source) {
        this.source = source;
    }
}
