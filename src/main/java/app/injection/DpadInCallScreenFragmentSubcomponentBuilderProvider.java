/*
 * Supplies a new AppComponent.DpadInCallScreenFragmentSubcomponentBuilder on each get() call,
 * built from the stored DispatchingInjectorSubcomponent's component and self fields, read when
 * get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadInCallScreenFragmentSubcomponentBuilderProvider implements Provider<Object> {
    public final AppComponent.DispatchingInjectorSubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.DpadInCallScreenFragmentSubcomponentBuilder(source.component, source.self);
    }

    public DpadInCallScreenFragmentSubcomponentBuilderProvider(AppComponent.DispatchingInjectorSubcomponent source) {
        this.source = source;
    }
}
