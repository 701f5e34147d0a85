package app.injection;

import dc.a_2;

public final class TabFragmentInjectorFactory12Provider implements a_2<Object> {

    public final AppComponent.ESChatActivityInjector holder;

    public TabFragmentInjectorFactory12Provider(AppComponent.ESChatActivityInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.TabFragmentInjectorFactory12(holder.component, holder.app);
    }
}
