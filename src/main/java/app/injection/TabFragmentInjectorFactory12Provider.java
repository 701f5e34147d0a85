/*
 * Supplies a new AppComponent.TabFragmentInjectorFactory12 on each get(), passing the
 * ESChatActivityInjector holder's component and app fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class TabFragmentInjectorFactory12Provider implements Provider<Object> {

    public final AppComponent.ESChatActivityInjector holder;

    public TabFragmentInjectorFactory12Provider(AppComponent.ESChatActivityInjector holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.TabFragmentInjectorFactory12(holder.component, holder.app);
    }
}
