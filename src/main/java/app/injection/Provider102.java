/*
 * Builds a new MainComponentChildFactory on each get() from three fields of the held
 * MainComponentImpl: appComponent, parentComponent and component, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider102 implements Provider<Object> {
    public final AppComponent.MainComponentImpl source;

    public Provider102(AppComponent.MainComponentImpl mainComponentImpl) {
        this.source = mainComponentImpl;
    }

    @Override
    public final Object get() {
        return new AppComponent.MainComponentChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
