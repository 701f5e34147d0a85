package app.injection;

import dc.a_2;

public final class ChannelListFactoryProvider implements a_2<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.TabFragmentComponent2 holder;

    public ChannelListFactoryProvider(AppComponent.TabFragmentComponent2 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ChannelListFactory(
                holder.component, holder.parentComponent, holder.self);
    }
}
