/*
 * Supplies a new AppComponent.MapButtonsFragmentInjectorFactory on each get(), built only from the
 * self field of the stored AppComponent, read at call time.
 */
package app.injection;

import javax.inject.Provider;

public final class MapButtonsFragmentInjectorFactoryProvider implements Provider<Object> {

    public final AppComponent component;

    public MapButtonsFragmentInjectorFactoryProvider(AppComponent component) {
        this.component = component;
    }

    @Override
    public Object get() {
        return new AppComponent.MapButtonsFragmentInjectorFactory(component.self);
    }
}
