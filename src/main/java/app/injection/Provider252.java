/*
 * Builds a new TabFragmentInjector6ChildFactory on each get() from the appComponent,
 * parentComponent and component fields of the stored TabFragmentInjector6.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider252 implements Provider<Object> {
    public final AppComponent.TabFragmentInjector6 source;

    public Provider252(AppComponent.TabFragmentInjector6 tabFragmentInjector6) {
        this.source = tabFragmentInjector6;
    }

    @Override
    public final Object get() {
        return new AppComponent.TabFragmentInjector6ChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
