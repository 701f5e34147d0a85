/*
 * Each get() yields a new TabFragmentInjector10ChildFactory wired to the appComponent,
 * parentComponent and component of the stored TabFragmentInjector10.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider212 implements Provider<Object> {
    public final AppComponent.TabFragmentInjector10 source;

    public Provider212(AppComponent.TabFragmentInjector10 tabFragmentInjector10) {
        this.source = tabFragmentInjector10;
    }

    @Override
    public final Object get() {
        return new AppComponent.TabFragmentInjector10ChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
