/*
 * Supplies a fresh AppComponent.MessageComposeInjectorFactory2 for each get() call, built from the
 * held ActivitySubcomponent2's component and dispatchingInjector fields as they are then.
 */
package app.injection;

import javax.inject.Provider;

public final class MessageComposeInjectorFactory2Provider implements Provider<Object> {
    public final AppComponent.ActivitySubcomponent2 source;

    @Override
    public Object get() {
        return new AppComponent.MessageComposeInjectorFactory2(source.component, source.dispatchingInjector);
    }

    public MessageComposeInjectorFactory2Provider(AppComponent.ActivitySubcomponent2 source) {
        this.source = source;
    }
}
