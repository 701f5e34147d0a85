package app.injection;

import dc.a_2;

public final class MessageComposeBuilderBProvider implements a_2<Object> {

    public final AppComponent.ActivityInjector holder;

    public MessageComposeBuilderBProvider(AppComponent.ActivityInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.MessageComposeBuilderB(holder.appComponent, holder.self);
    }
}
