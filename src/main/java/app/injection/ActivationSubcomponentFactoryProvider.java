/*
 * Supplies a new AppComponent.ActivationSubcomponentFactory on every get() call, passing the
 * ListenerSubcomponent holder's component and selfRef fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class ActivationSubcomponentFactoryProvider implements Provider<Object> {

    public final AppComponent.ListenerSubcomponent holder;

    public ActivationSubcomponentFactoryProvider(AppComponent.ListenerSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.ActivationSubcomponentFactory(holder.component, holder.selfRef);
    }
}
