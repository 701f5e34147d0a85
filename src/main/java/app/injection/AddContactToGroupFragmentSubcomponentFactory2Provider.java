/*
 * Supplies a new AppComponent.AddContactToGroupFragmentSubcomponentFactory2 on each get() call,
 * passing the MainInjectorFactory holder's appComponent and self fields, which are read when get()
 * runs.
 */
package app.injection;

import javax.inject.Provider;

public final class AddContactToGroupFragmentSubcomponentFactory2Provider implements Provider<Object> {

    public final AppComponent.MainInjectorFactory holder;

    public AddContactToGroupFragmentSubcomponentFactory2Provider(AppComponent.MainInjectorFactory holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.AddContactToGroupFragmentSubcomponentFactory2(holder.appComponent, holder.self);
    }
}
