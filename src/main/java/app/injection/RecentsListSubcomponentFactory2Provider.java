/*
 * Each get() call builds a new AppComponent.RecentsListSubcomponentFactory2 from the held
 * TabSubcomponent's component, parent and grandparent fields, passed in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class RecentsListSubcomponentFactory2Provider implements Provider<Object> {
    public final AppComponent.TabSubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.RecentsListSubcomponentFactory2(source.component, source.parent, source.grandparent);
    }

    public RecentsListSubcomponentFactory2Provider(AppComponent.TabSubcomponent source) {
        this.source = source;
    }
}
