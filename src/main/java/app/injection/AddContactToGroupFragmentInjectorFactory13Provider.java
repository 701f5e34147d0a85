/*
 * Supplies a new AppComponent.AddContactToGroupFragmentInjectorFactory13 on each get() call, built
 * from the ActivityInjector3 holder's appComponent and self fields as read at that moment.
 */
package app.injection;

import javax.inject.Provider;

public final class AddContactToGroupFragmentInjectorFactory13Provider implements Provider<Object> {

    public final AppComponent.ActivityInjector3 holder;

    public AddContactToGroupFragmentInjectorFactory13Provider(AppComponent.ActivityInjector3 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.AddContactToGroupFragmentInjectorFactory13(holder.appComponent, holder.self);
    }
}
