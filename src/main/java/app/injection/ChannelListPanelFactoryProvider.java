/*
 * Each get() call creates a new AppComponent.ChannelListPanelFactory from the parent,
 * parentInjector and self fields of the stored ContactListSubcomponent, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class ChannelListPanelFactoryProvider implements Provider<Object> {
    public final AppComponent.ContactListSubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.ChannelListPanelFactory(source.parent, source.parentInjector, source.self);
    }

    public ChannelListPanelFactoryProvider(AppComponent.ContactListSubcomponent source) {
        this.source = source;
    }
}
