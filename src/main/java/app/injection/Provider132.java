/*
 * Each get() creates a separate FragmentSubcomponent3ChildFactory from the appComponent and
 * component fields of its FragmentSubcomponent3 source.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider132 implements Provider<Object> {
    public final AppComponent.FragmentSubcomponent3 source;

    public Provider132(AppComponent.FragmentSubcomponent3 fragmentSubcomponent3) {
        this.source = fragmentSubcomponent3;
    }

    @Override
    public final Object get() {
        return new AppComponent.FragmentSubcomponent3ChildFactory(this.source.appComponent, this.source.component);
    }
}
