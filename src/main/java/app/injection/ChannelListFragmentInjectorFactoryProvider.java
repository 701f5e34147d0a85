package app.injection;

import dc.a_2;

public final class ChannelListFragmentInjectorFactoryProvider implements a_2<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.TabFragmentSubcomponent8 holder;

    public ChannelListFragmentInjectorFactoryProvider(AppComponent.TabFragmentSubcomponent8 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ChannelListFragmentInjectorFactory(
                holder.component, holder.app, holder.settings);
    }
}
