package app.injection;

import dc.a_2;

public final class GroupListFragmentSubcomponentBuilderProvider implements a_2<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.TabFragmentSubcomponent4 holder;

    public GroupListFragmentSubcomponentBuilderProvider(AppComponent.TabFragmentSubcomponent4 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.GroupListFragmentSubcomponentBuilder(
                holder.component, holder.app, holder.self);
    }
}
