/*
 * Supplies a new AppComponent.ChannelListFragmentInjectorFactory2 on each get(), passing the
 * TabFragmentInjector10 holder's appComponent, parentInjector and self fields in that order, read
 * when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class ChannelListFragmentInjectorFactory2Provider implements Provider<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.TabFragmentInjector10 holder;

    public ChannelListFragmentInjectorFactory2Provider(AppComponent.TabFragmentInjector10 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ChannelListFragmentInjectorFactory2(
                holder.appComponent, holder.parentInjector, holder.self);
    }
}
