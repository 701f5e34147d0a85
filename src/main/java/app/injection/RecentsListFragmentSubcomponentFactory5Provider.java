package app.injection;

import dc.a_2;

public final class RecentsListFragmentSubcomponentFactory5Provider implements a_2<Object> {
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
