/*
 * Builds a new TabFragment2ChildFactory per get() from the appComponent, parentComponent and
 * component of the stored TabFragmentSubcomponent2, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider312 implements Provider<Object> {
    public final AppComponent.TabFragmentSubcomponent2 source;

    public Provider312(AppComponent.TabFragmentSubcomponent2 tabFragmentSubcomponent2) {
        this.source = tabFragmentSubcomponent2;
    }

    @Override
    public final Object get() {
        return new AppComponent.TabFragment2ChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
