package app.injection;

import dc.a_2;

public final class GroupListSubcomponentFactoryProvider implements a_2<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.TabFragmentSubcomponent holder;

    public GroupListSubcomponentFactoryProvider(AppComponent.TabFragmentSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.GroupListSubcomponentFactory(
                holder.component, holder.app, holder.settings);
    }
}
