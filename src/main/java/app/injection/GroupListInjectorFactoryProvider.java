package app.injection;

import dc.a_2;

public final class GroupListInjectorFactoryProvider implements a_2<Object> {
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
