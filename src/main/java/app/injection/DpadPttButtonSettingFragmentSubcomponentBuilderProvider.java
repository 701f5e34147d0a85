/*
 * Each get() call returns a new AppComponent.DpadPttButtonSettingFragmentSubcomponentBuilder, made
 * from the component and self fields of the stored DispatchingInjectorSubcomponent at the time of
 * the call.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadPttButtonSettingFragmentSubcomponentBuilderProvider implements Provider<Object> {
    public final AppComponent.DispatchingInjectorSubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.DpadPttButtonSettingFragmentSubcomponentBuilder(source.component, source.self);
    }

    public DpadPttButtonSettingFragmentSubcomponentBuilderProvider(AppComponent.DispatchingInjectorSubcomponent source) {
        this.source = source;
    }
}
