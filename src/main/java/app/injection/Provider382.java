/*
 * Each get() yields a distinct PttActivityInjector2ChildFactory made from the appComponent and
 * component of the PttActivityInjector2 held since construction.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider382 implements Provider<Object> {
    public final AppComponent.PttActivityInjector2 source;

    public Provider382(AppComponent.PttActivityInjector2 pttActivityInjector2) {
        this.source = pttActivityInjector2;
    }

    @Override
    public final Object get() {
        return new AppComponent.PttActivityInjector2ChildFactory(this.source.appComponent, this.source.component);
    }
}
