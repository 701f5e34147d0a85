/*
 * Supplies a new AppComponent.GroupListFragmentSubcomponentBuilder on each get(), passing the
 * TabFragmentSubcomponent4 holder's component, app and self fields in that order, read when get()
 * runs.
 */
package app.injection;

import javax.inject.Provider;

public final class GroupListFragmentSubcomponentBuilderProvider implements Provider<Object> {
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
