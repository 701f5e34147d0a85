/*
 * Supplies a new AppComponent.ActivityInjectorFactory5 on each get(), built only from the self
 * field of the stored AppComponent, which is read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class ActivityInjectorFactory5Provider implements Provider<Object> {

    public final AppComponent component;

    public ActivityInjectorFactory5Provider(AppComponent component) {
        this.component = component;
    }

    @Override
    public Object get() {
        return new AppComponent.ActivityInjectorFactory5(component.self);
    }
}
