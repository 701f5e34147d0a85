/*
 * Supplies a fresh AppComponent.RecentsListFragmentScopedBuilder for each get() call, built from
 * the held TabFragmentSubcomponent3's component, parentSubcomponent and scopeSubcomponent fields
 * as they stand then.
 */
package app.injection;

import javax.inject.Provider;

public final class RecentsListFragmentScopedBuilderProvider implements Provider<Object> {
    public final AppComponent.TabFragmentSubcomponent3 source;

    @Override
    public Object get() {
        return new AppComponent.RecentsListFragmentScopedBuilder(source.component, source.parentSubcomponent, source.scopeSubcomponent);
    }

    public RecentsListFragmentScopedBuilderProvider(AppComponent.TabFragmentSubcomponent3 source) {
        this.source = source;
    }
}
