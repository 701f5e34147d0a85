/*
 * Builds a new TabFragmentComponent2ChildFactory on each get() from the appComponent,
 * parentComponent and component fields of its TabFragmentComponent2 source.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider372 implements Provider<Object> {
    public final AppComponent.TabFragmentComponent2 source;

    public Provider372(AppComponent.TabFragmentComponent2 tabFragmentComponent2) {
        this.source = tabFragmentComponent2;
    }

    @Override
    public final Object get() {
        return new AppComponent.TabFragmentComponent2ChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
