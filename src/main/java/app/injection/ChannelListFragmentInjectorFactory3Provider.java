/*
 * Each get() call makes a new AppComponent.ChannelListFragmentInjectorFactory3 from the held
 * GroupsInjector's component, activitySubcomponent and tabFragmentInjector fields, read when get()
 * runs; no instance is reused.
 */
package app.injection;

import javax.inject.Provider;

public final class ChannelListFragmentInjectorFactory3Provider implements Provider<Object> {
    public final AppComponent.GroupsInjector source;

    @Override
    public Object get() {
        return new AppComponent.ChannelListFragmentInjectorFactory3(source.component, source.activitySubcomponent, source.tabFragmentInjector);
    }

    public ChannelListFragmentInjectorFactory3Provider(AppComponent.GroupsInjector source) {
        this.source = source;
    }
}
