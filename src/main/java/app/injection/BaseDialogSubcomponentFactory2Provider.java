/*
 * Supplies a new AppComponent.BaseDialogSubcomponentFactory2 on every get() call, passing the
 * TabFragmentSubcomponent6 holder's component, parentComponent and self fields in that order, read
 * at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class BaseDialogSubcomponentFactory2Provider implements Provider<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.TabFragmentSubcomponent6 holder;

    public BaseDialogSubcomponentFactory2Provider(AppComponent.TabFragmentSubcomponent6 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.BaseDialogSubcomponentFactory2(
                holder.component, holder.parentComponent, holder.self);
    }
}
