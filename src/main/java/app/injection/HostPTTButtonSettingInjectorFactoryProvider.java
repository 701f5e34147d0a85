/*
 * Every get() call returns a new AppComponent.HostPTTButtonSettingInjectorFactory made from the
 * stored FragmentSubcomponent7's component and dispatchingInjector fields, read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class HostPTTButtonSettingInjectorFactoryProvider implements Provider<Object> {
    public final AppComponent.FragmentSubcomponent7 source;

    @Override
    public Object get() {
        return new AppComponent.HostPTTButtonSettingInjectorFactory(source.component, source.dispatchingInjector);
    }

    public HostPTTButtonSettingInjectorFactoryProvider(AppComponent.FragmentSubcomponent7 source) {
        this.source = source;
    }
}
