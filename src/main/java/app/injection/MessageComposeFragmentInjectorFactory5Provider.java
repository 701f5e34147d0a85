/*
 * Supplies a new AppComponent.MessageComposeFragmentInjectorFactory5 on each get(), passing the
 * FragmentSubcomponent3 holder's component and self fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class MessageComposeFragmentInjectorFactory5Provider implements Provider<Object> {

    public final AppComponent.FragmentSubcomponent3 holder;

    public MessageComposeFragmentInjectorFactory5Provider(AppComponent.FragmentSubcomponent3 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.MessageComposeFragmentInjectorFactory5(holder.component, holder.self);
    }
}
