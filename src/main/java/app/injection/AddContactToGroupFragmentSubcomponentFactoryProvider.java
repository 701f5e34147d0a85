/*
 * Supplies a new AppComponent.AddContactToGroupFragmentSubcomponentFactory on every get() call,
 * built from the ActivitySubcomponent holder's component and self fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class AddContactToGroupFragmentSubcomponentFactoryProvider implements Provider<Object> {

    public final AppComponent.ActivitySubcomponent holder;

    public AddContactToGroupFragmentSubcomponentFactoryProvider(AppComponent.ActivitySubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.AddContactToGroupFragmentSubcomponentFactory(holder.component, holder.self);
    }
}
