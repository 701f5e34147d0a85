/*
 * Supplies a new AppComponent.LegalNoticesFragmentAltInjectorFactory on every get() call, built
 * from the ComposeFactory holder's appComponent and self fields as read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class LegalNoticesFragmentAltInjectorFactoryProvider implements Provider<Object> {

    public final AppComponent.ComposeFactory holder;

    public LegalNoticesFragmentAltInjectorFactoryProvider(AppComponent.ComposeFactory holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.LegalNoticesFragmentAltInjectorFactory(holder.appComponent, holder.self);
    }
}
