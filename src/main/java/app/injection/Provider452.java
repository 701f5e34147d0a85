/*
 * Supplies a new DpadFragmentChildFactory on every get(), constructed from the appComponent and
 * component of the stored DpadFragmentModule.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider452 implements Provider<Object> {
    public final AppComponent.DpadFragmentModule source;

    public Provider452(AppComponent.DpadFragmentModule dpadFragmentModule) {
        this.source = dpadFragmentModule;
    }

    @Override
    public final Object get() {
        return new AppComponent.DpadFragmentChildFactory(this.source.appComponent, this.source.component);
    }
}
