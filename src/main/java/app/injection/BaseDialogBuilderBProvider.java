/*
 * Each get() call returns a new AppComponent.BaseDialogBuilderB made from the component, parent
 * and self fields of the held TabSubcomponent4.
 */
package app.injection;

import javax.inject.Provider;

public final class BaseDialogBuilderBProvider implements Provider<Object> {
    public final AppComponent.TabSubcomponent4 source;

    @Override
    public Object get() {
        return new AppComponent.BaseDialogBuilderB(source.component, source.parent, source.self);
    }

    public BaseDialogBuilderBProvider(AppComponent.TabSubcomponent4 source) {
        this.source = source;
    }
}
