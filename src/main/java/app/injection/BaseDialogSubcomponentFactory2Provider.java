package app.injection;

import dc.a_2;

public final class BaseDialogSubcomponentFactory2Provider implements a_2<Object> {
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
