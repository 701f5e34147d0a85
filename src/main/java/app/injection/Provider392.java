/*
 * Creates a new TabFragmentInjector2ChildFactory for every get() call, handing it the
 * appComponent, parentComponent and component of the stored TabFragmentInjector2.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider392 implements Provider<Object> {
    public final AppComponent.TabFragmentInjector2 source;

    public Provider392(AppComponent.TabFragmentInjector2 tabFragmentInjector2) {
        this.source = tabFragmentInjector2;
    }

    @Override
    public final Object get() {
        return new AppComponent.TabFragmentInjector2ChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
