/*
 * Supplies a new AppComponent.ActFragmentInjectorFactory6 on every get() call, passing the
 * AppInjectorComponent holder's appComponent and self fields as read at that moment.
 */
package app.injection;

import javax.inject.Provider;

public final class ActFragmentInjectorFactory6Provider implements Provider<Object> {

    public final AppComponent.AppInjectorComponent holder;

    public ActFragmentInjectorFactory6Provider(AppComponent.AppInjectorComponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ActFragmentInjectorFactory6(holder.appComponent, holder.self);
    }
}
