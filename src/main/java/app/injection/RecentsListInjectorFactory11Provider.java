/*
 * Supplies a new AppComponent.RecentsListInjectorFactory11 on each get(), passing the
 * TabFragmentInjector2 holder's component, tabComponent and self fields in that order, read when
 * get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class RecentsListInjectorFactory11Provider implements Provider<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.TabFragmentInjector2 holder;

    public RecentsListInjectorFactory11Provider(AppComponent.TabFragmentInjector2 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.RecentsListInjectorFactory11(
                holder.component, holder.tabComponent, holder.self);
    }
}
