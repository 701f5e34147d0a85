package app.injection;

import dc.a_2;

public final class ChannelListInjectorFactory3Provider implements a_2<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.TabFragmentSubcomponent9 holder;

    public ChannelListInjectorFactory3Provider(AppComponent.TabFragmentSubcomponent9 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ChannelListInjectorFactory3(
                holder.component, holder.app, holder.settings);
    }
}
