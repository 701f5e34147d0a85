/*
 * Supplies a new TabFragment9ChildFactory for every get() call, passing the held
 * TabFragmentSubcomponent9's appComponent, parentComponent and component.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider292 implements Provider<Object> {
    public final AppComponent.TabFragmentSubcomponent9 source;

    public Provider292(AppComponent.TabFragmentSubcomponent9 tabFragmentSubcomponent9) {
        this.source = tabFragmentSubcomponent9;
    }

    @Override
    public final Object get() {
        return new AppComponent.TabFragment9ChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
