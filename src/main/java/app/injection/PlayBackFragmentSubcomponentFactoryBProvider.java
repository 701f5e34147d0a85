/*
 * Supplies a new AppComponent.PlayBackFragmentSubcomponentFactoryB on every get() call, passing
 * the MainSubcomponent holder's component and self fields, which are read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class PlayBackFragmentSubcomponentFactoryBProvider implements Provider<Object> {

    public final AppComponent.MainSubcomponent holder;

    public PlayBackFragmentSubcomponentFactoryBProvider(AppComponent.MainSubcomponent holder) {
        this.holder = holder;
    }

    @Override
    public Object get() {
        return new AppComponent.PlayBackFragmentSubcomponentFactoryB(holder.component, holder.self);
    }
}
