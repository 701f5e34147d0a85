package app.injection;

import dc.a_2;

public final class MessageComposeFragmentInjectorFactory3Provider implements a_2<Object> {

    public final AppComponent.MainFragmentInjector holder;

    public MessageComposeFragmentInjectorFactory3Provider(AppComponent.MainFragmentInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.MessageComposeFragmentInjectorFactory3(holder.component, holder.self);
    }
}
