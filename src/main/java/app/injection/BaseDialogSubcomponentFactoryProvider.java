package app.injection;

import dc.a_2;

public final class BaseDialogSubcomponentFactoryProvider implements a_2<Object> {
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
