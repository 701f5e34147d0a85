/*
 * Creates a new TabSubcomponent3ChildFactory on every get(), handing it the appComponent,
 * parentComponent and component of its TabSubcomponent3 source.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider272 implements Provider<Object> {
    public final AppComponent.TabSubcomponent3 source;

    public Provider272(AppComponent.TabSubcomponent3 tabSubcomponent3) {
        this.source = tabSubcomponent3;
    }

    @Override
    public final Object get() {
        return new AppComponent.TabSubcomponent3ChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
