/*
 * Returns a new RootChildFactory per get() call, built from only the appComponent field of the
 * held AppComponent, with no component argument.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider072 implements Provider<Object> {
    public final AppComponent source;

    public Provider072(AppComponent appComponent) {
        this.source = appComponent;
    }

    @Override
    public final Object get() {
        return new AppComponent.RootChildFactory(this.source.appComponent);
    }
}
