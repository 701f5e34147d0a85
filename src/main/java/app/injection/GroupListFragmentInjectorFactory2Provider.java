/*
 * Supplies a new AppComponent.GroupListFragmentInjectorFactory2 on every get() call, built from
 * the appComponent, fragmentModule and self fields of the stored TabFragmentInjector6.
 */
package app.injection;

import javax.inject.Provider;

public final class GroupListFragmentInjectorFactory2Provider implements Provider<Object> {
    public final AppComponent.TabFragmentInjector6 source;

    @Override
    public Object get() {
        return new AppComponent.GroupListFragmentInjectorFactory2(source.appComponent, source.fragmentModule, source.self);
    }

    public GroupListFragmentInjectorFactory2Provider(AppComponent.TabFragmentInjector6 source) {
        this.source = source;
    }
}
