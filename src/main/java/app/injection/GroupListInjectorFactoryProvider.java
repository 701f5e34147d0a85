/*
 * Supplies a new AppComponent.GroupListInjectorFactory on every get() call, passing the
 * TabComponent holder's appComponent, fragmentModule and self fields in that order, read at call
 * time.
 */
package app.injection;

import javax.inject.Provider;

public final class GroupListInjectorFactoryProvider implements Provider<Object> {
    /**
     * Holds outer target object references
     */
    public final AppComponent.TabComponent holder;

    public GroupListInjectorFactoryProvider(AppComponent.TabComponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.GroupListInjectorFactory(
                holder.appComponent, holder.fragmentModule, holder.self);
    }
}
