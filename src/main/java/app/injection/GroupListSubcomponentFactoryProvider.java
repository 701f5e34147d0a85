/*
 * Supplies a new AppComponent.GroupListSubcomponentFactory on every get() call, passing the
 * TabFragmentSubcomponent holder's component, app and settings fields in that order, read when
 * get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class GroupListSubcomponentFactoryProvider implements Provider<Object> {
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
