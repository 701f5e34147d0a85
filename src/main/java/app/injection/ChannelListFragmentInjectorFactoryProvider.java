/*
 * Supplies a new AppComponent.ChannelListFragmentInjectorFactory on every get() call, passing the
 * TabFragmentSubcomponent8 holder's component, app and settings fields in that order, read at call
 * time.
 */
package app.injection;

import javax.inject.Provider;

public final class ChannelListFragmentInjectorFactoryProvider implements Provider<Object> {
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
