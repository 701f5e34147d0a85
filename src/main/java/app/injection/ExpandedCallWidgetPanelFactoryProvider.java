/*
 * get() returns a new AppComponent.ExpandedCallWidgetPanelFactory for each call, built from the
 * component and self fields of the stored FragmentSubcomponent5.
 */
package app.injection;

import javax.inject.Provider;

public final class ExpandedCallWidgetPanelFactoryProvider implements Provider<Object> {
    public final AppComponent.FragmentSubcomponent5 source;

    @Override
    public Object get() {
        return new AppComponent.ExpandedCallWidgetPanelFactory(source.component, source.self);
    }

    public ExpandedCallWidgetPanelFactoryProvider(AppComponent.FragmentSubcomponent5 source) {
        this.source = source;
    }
}
