/*
 * Returns a new TabFragment8ChildFactory on every get(), built from the appComponent,
 * parentComponent and component of the held TabFragmentSubcomponent8.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider122 implements Provider<Object> {
    public final AppComponent.TabFragmentSubcomponent8 source;

    public Provider122(AppComponent.TabFragmentSubcomponent8 tabFragmentSubcomponent8) {
        this.source = tabFragmentSubcomponent8;
    }

    @Override
    public final Object get() {
        return new AppComponent.TabFragment8ChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
