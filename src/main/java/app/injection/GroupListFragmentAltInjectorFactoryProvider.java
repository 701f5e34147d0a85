/*
 * Each get() call makes a new AppComponent.GroupListFragmentAltInjectorFactory from the held
 * TabFragmentAltSubcomponent's component, parentComponent and tabSubcomponent fields, passed in
 * that order at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class GroupListFragmentAltInjectorFactoryProvider implements Provider<Object> {
    public final AppComponent.TabFragmentAltSubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.GroupListFragmentAltInjectorFactory(source.component, source.parentComponent, source.tabSubcomponent);
    }

    public GroupListFragmentAltInjectorFactoryProvider(AppComponent.TabFragmentAltSubcomponent source) {
        this.source = source;
    }
}
