package app.injection;

import dc.a_2;

public final class DpadChannelsInjectorFactory6Provider implements a_2<Object> {

    public final AppComponent.ActivityScopedModule holder;

    public DpadChannelsInjectorFactory6Provider(AppComponent.ActivityScopedModule holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadChannelsInjectorFactory6(holder.component, holder.app);
    }
}
