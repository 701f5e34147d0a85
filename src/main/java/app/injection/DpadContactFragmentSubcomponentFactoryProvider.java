/*
 * Supplies a new AppComponent.DpadContactFragmentSubcomponentFactory on each get() call, built
 * from the ActivitySubcomponent2 holder's component and dispatchingInjector fields as read at call
 * time.
 */
package app.injection;

import javax.inject.Provider;

public final class DpadContactFragmentSubcomponentFactoryProvider implements Provider<Object> {

    public final AppComponent.ActivitySubcomponent2 holder;

    public DpadContactFragmentSubcomponentFactoryProvider(AppComponent.ActivitySubcomponent2 holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.DpadContactFragmentSubcomponentFactory(holder.component, holder.dispatchingInjector);
    }
}
