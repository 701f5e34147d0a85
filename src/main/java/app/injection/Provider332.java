/*
 * Produces a fresh TabFragmentInjector7ChildFactory every time get() runs, wired to the
 * appComponent, parentComponent and component of the stored TabFragmentInjector7.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider332 implements Provider<Object> {
    public final AppComponent.TabFragmentInjector7 source;

    public Provider332(AppComponent.TabFragmentInjector7 tabFragmentInjector7) {
        this.source = tabFragmentInjector7;
    }

    @Override
    public final Object get() {
        return new AppComponent.TabFragmentInjector7ChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
