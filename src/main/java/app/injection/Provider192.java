/*
 * Returns a new TabFragment6ChildFactory on each get(), constructed from the appComponent,
 * parentComponent and component of its TabFragmentSubcomponent6 source.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider192 implements Provider<Object> {
    public final AppComponent.TabFragmentSubcomponent6 source;

    public Provider192(AppComponent.TabFragmentSubcomponent6 tabFragmentSubcomponent6) {
        this.source = tabFragmentSubcomponent6;
    }

    @Override
    public final Object get() {
        return new AppComponent.TabFragment6ChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
