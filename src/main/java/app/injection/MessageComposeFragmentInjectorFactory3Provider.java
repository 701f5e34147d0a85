/*
 * Supplies a new AppComponent.MessageComposeFragmentInjectorFactory3 on each get(), built from the
 * MainFragmentInjector holder's component and self fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class MessageComposeFragmentInjectorFactory3Provider implements Provider<Object> {

    public final AppComponent.MainFragmentInjector holder;

    public MessageComposeFragmentInjectorFactory3Provider(AppComponent.MainFragmentInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.MessageComposeFragmentInjectorFactory3(holder.component, holder.self);
    }
}
