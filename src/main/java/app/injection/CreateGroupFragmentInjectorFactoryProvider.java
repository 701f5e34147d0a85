/*
 * Every get() call yields a new AppComponent.CreateGroupFragmentInjectorFactory made from the
 * stored ActivitySubcomponent3's component and self fields; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class CreateGroupFragmentInjectorFactoryProvider implements Provider<Object> {
    public final AppComponent.ActivitySubcomponent3 source;

    @Override
    public Object get() {
        return new AppComponent.CreateGroupFragmentInjectorFactory(source.component, source.self);
    }

    public CreateGroupFragmentInjectorFactoryProvider(AppComponent.ActivitySubcomponent3 source) {
        this.source = source;
    }
}
