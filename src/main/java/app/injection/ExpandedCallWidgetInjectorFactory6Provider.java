/*
 * Creates a new AppComponent.ExpandedCallWidgetInjectorFactory6 for each get() call from the held
 * ActivityInjector2's component and self fields, read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class ExpandedCallWidgetInjectorFactory6Provider implements Provider<Object> {
    public final AppComponent.ActivityInjector2 source;

    @Override
    public Object get() {
        return new AppComponent.ExpandedCallWidgetInjectorFactory6(source.component, source.self);
    }

    public ExpandedCallWidgetInjectorFactory6Provider(AppComponent.ActivityInjector2 source) {
        this.source = source;
    }
}
