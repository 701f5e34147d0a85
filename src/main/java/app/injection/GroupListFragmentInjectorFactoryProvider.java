/*
 * Builds a fresh AppComponent.GroupListFragmentInjectorFactory for each get() call from the root,
 * fragmentComponent and subcomponent fields of the held TabFragmentInjector7, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class GroupListFragmentInjectorFactoryProvider implements Provider<Object> {
    public final AppComponent.TabFragmentInjector7 source;

    @Override
    public Object get() {
        return new AppComponent.GroupListFragmentInjectorFactory(source.root, source.fragmentComponent, source.subcomponent);
    }

    public GroupListFragmentInjectorFactoryProvider(AppComponent.TabFragmentInjector7 source) {
        this.source = source;
    }
}
