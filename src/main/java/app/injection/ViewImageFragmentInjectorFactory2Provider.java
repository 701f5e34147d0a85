/*
 * Every get() call returns a fresh AppComponent.ViewImageFragmentInjectorFactory2 made from the
 * stored ActivityComponent's appComponent and self fields, read when get() runs.
 */
package app.injection;

import javax.inject.Provider;

public final class ViewImageFragmentInjectorFactory2Provider implements Provider<Object> {
    public final AppComponent.ActivityComponent source;

    @Override
    public Object get() {
        return new AppComponent.ViewImageFragmentInjectorFactory2(source.appComponent, source.self);
    }

    public ViewImageFragmentInjectorFactory2Provider(AppComponent.ActivityComponent source) {
        this.source = source;
    }
}
