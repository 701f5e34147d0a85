/*
 * Supplies a new AppComponent.PttButtonSettingSubcomponentFactory on each get(), built from the
 * ActivityInjectorComponent holder's component and self fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class PttButtonSettingSubcomponentFactoryProvider implements Provider<Object> {

    public final AppComponent.ActivityInjectorComponent holder;

    public PttButtonSettingSubcomponentFactoryProvider(AppComponent.ActivityInjectorComponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.PttButtonSettingSubcomponentFactory(holder.component, holder.self);
    }
}
