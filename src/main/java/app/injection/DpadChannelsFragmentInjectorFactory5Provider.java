/*
 * Builds a new AppComponent.DpadChannelsFragmentInjectorFactory5 for each get() call, passing the
 * stored PttActivityInjector2's component and createInjector fields as they stand then.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadChannelsFragmentInjectorFactory5Provider implements Provider<Object> {
    public final AppComponent.PttActivityInjector2 source;

    @Override
    public Object get() {
        return new AppComponent.DpadChannelsFragmentInjectorFactory5(source.component, source.createInjector);
    }

    public DpadChannelsFragmentInjectorFactory5Provider(AppComponent.PttActivityInjector2 source) {
        this.source = source;
    }
}
