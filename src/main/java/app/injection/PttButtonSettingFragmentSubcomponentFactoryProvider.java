/*
 * Each get() call returns a new AppComponent.PttButtonSettingFragmentSubcomponentFactory made from
 * the component and self fields of the stored ActivitySubcomponent; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class PttButtonSettingFragmentSubcomponentFactoryProvider implements Provider<Object> {
    public final AppComponent.ActivitySubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.PttButtonSettingFragmentSubcomponentFactory(source.component, source.self);
    }

    public PttButtonSettingFragmentSubcomponentFactoryProvider(AppComponent.ActivitySubcomponent source) {
        this.source = source;
    }
}
