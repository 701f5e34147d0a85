/*
 * Builds a new AppComponent.ChannelListFragmentInjectorFactory4 on every get() call from the
 * component, subcomponent and tabSubcomponent fields of the stored TabFragmentSubcomponent, passed
 * in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class ChannelListFragmentInjectorFactory4Provider implements Provider<Object> {
    public final AppComponent.TabFragmentSubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.ChannelListFragmentInjectorFactory4(source.component, source.subcomponent, source.tabSubcomponent);
    }

    public ChannelListFragmentInjectorFactory4Provider(AppComponent.TabFragmentSubcomponent source) {
        this.source = source;
    }
}
