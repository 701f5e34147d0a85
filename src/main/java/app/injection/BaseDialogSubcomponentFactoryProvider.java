/*
 * Supplies a new AppComponent.BaseDialogSubcomponentFactory on every get() call, passing the
 * MainComponentImpl holder's appComponent, dispatchParent and self fields in that order, read when
 * get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class BaseDialogSubcomponentFactoryProvider implements Provider<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.MainComponentImpl holder;

    public BaseDialogSubcomponentFactoryProvider(AppComponent.MainComponentImpl holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.BaseDialogSubcomponentFactory(
                holder.appComponent, holder.dispatchParent, holder.self);
    }
}
