/*
 * Returns a newly created MainFragmentChildFactory each time get() is called, taking appComponent
 * and component from the held MainFragmentInjector.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider462 implements Provider<Object> {
    public final AppComponent.MainFragmentInjector source;

    public Provider462(AppComponent.MainFragmentInjector mainFragmentInjector) {
        this.source = mainFragmentInjector;
    }

    @Override
    public final Object get() {
        return new AppComponent.MainFragmentChildFactory(this.source.appComponent, this.source.component);
    }
}
