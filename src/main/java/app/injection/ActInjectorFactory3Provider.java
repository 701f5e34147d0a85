/*
 * get() returns a new AppComponent.ActInjectorFactory3 for each call, made from the component and
 * self fields of the stored ActivityInjector4.
 */
package app.injection;

import javax.inject.Provider;

public final class ActInjectorFactory3Provider implements Provider<Object> {
    public final AppComponent.ActivityInjector4 source;

    @Override
    public Object get() {
        return new AppComponent.ActInjectorFactory3(source.component, source.self);
    }

    public ActInjectorFactory3Provider(AppComponent.ActivityInjector4 source) {
        this.source = source;
    }
}
