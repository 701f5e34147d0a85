/*
 * Supplies a new AppComponent.CreateGroupInjectorFactory on each get(), built from the
 * PttActivitySubcomponent holder's appComponent and self fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class CreateGroupInjectorFactoryProvider implements Provider<Object> {

    public final AppComponent.PttActivitySubcomponent holder;

    public CreateGroupInjectorFactoryProvider(AppComponent.PttActivitySubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.CreateGroupInjectorFactory(holder.appComponent, holder.self);
    }
}
