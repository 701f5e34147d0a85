/*
 * Supplies a new AppComponent.ChannelListFactory on each get(), passing the TabFragmentComponent2
 * holder's component, parentComponent and self fields in that order, read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ChannelListFactoryProvider implements Provider<Object> {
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
