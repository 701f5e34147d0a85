/*
 * Returns a new AppComponent.ChannelListFragmentSubcomponentFactoryB for each get() call,
 * constructed from the held FragmentSubcomponent's component, parent and self fields at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ChannelListFragmentSubcomponentFactoryBProvider implements Provider<Object> {
    public final AppComponent.FragmentSubcomponent source;

    @Override
    public Object get() {
        return new AppComponent.ChannelListFragmentSubcomponentFactoryB(source.component, source.parent, source.self);
    }

    public ChannelListFragmentSubcomponentFactoryBProvider(AppComponent.FragmentSubcomponent source) {
        this.source = source;
    }
}
