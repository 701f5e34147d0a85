/*
 * get() returns a new AppComponent.BaseDialogSubcomponentFactoryB for each call, built from the
 * stored TabSubcomponent5's component, parent and grandparent fields in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class BaseDialogSubcomponentFactoryBProvider implements Provider<Object> {
    public final AppComponent.TabSubcomponent5 source;

    @Override
    public Object get() {
        return new AppComponent.BaseDialogSubcomponentFactoryB(source.component, source.parent, source.grandparent);
    }

    public BaseDialogSubcomponentFactoryBProvider(AppComponent.TabSubcomponent5 source) {
        this.source = source;
    }
}
