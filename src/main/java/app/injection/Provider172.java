/*
 * Creates a new TabFragmentAltChildFactory for every get() call, handing it the appComponent,
 * parentComponent and component of the held TabFragmentAltSubcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider172 implements Provider<Object> {
    public final AppComponent.TabFragmentAltSubcomponent source;

    public Provider172(AppComponent.TabFragmentAltSubcomponent tabFragmentAltSubcomponent) {
        this.source = tabFragmentAltSubcomponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.TabFragmentAltChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
