/*
 * Supplies a new AppComponent.ChannelListInjectorFactory3 on every get() call, passing the
 * TabFragmentSubcomponent9 holder's component, app and settings fields in that order, read when
 * get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class ChannelListInjectorFactory3Provider implements Provider<Object> {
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
