/*
 * Supplies a new ListFragment2ChildFactory on every get(), passing the appComponent,
 * parentComponent and component of the held ListFragmentSubcomponent2.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider352 implements Provider<Object> {
    public final AppComponent.ListFragmentSubcomponent2 source;

    public Provider352(AppComponent.ListFragmentSubcomponent2 listFragmentSubcomponent2) {
        this.source = listFragmentSubcomponent2;
    }

    @Override
    public final Object get() {
        return new AppComponent.ListFragment2ChildFactory(this.source.appComponent, this.source.parentComponent, this.source.component);
    }
}
