/*
 * Supplies a new AppComponent.RecentsListFragmentSubcomponentFactory5 on every get() call, passing
 * the TabFragmentSubcomponent2 holder's component, tabModule and self fields in that order, read
 * at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class RecentsListFragmentSubcomponentFactory5Provider implements Provider<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.TabFragmentSubcomponent2 holder;

    public RecentsListFragmentSubcomponentFactory5Provider(AppComponent.TabFragmentSubcomponent2 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.RecentsListFragmentSubcomponentFactory5(
                holder.component, holder.tabModule, holder.self);
    }
}
