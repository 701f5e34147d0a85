package app.injection;

import dc.a_2;

public final class MessageComposeFragmentInjectorFactory5Provider implements a_2<Object> {

    public final AppComponent.FragmentSubcomponent3 holder;

    public MessageComposeFragmentInjectorFactory5Provider(AppComponent.FragmentSubcomponent3 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.MessageComposeFragmentInjectorFactory5(holder.component, holder.self);
    }
}
