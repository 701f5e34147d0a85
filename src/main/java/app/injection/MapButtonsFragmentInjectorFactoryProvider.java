package app.injection;

import dc.a_2;

public final class MapButtonsFragmentInjectorFactoryProvider implements a_2<Object> {

    public final AppComponent component;

    public MapButtonsFragmentInjectorFactoryProvider(AppComponent component) {
        this.component = component;
    }

    @Override
    public Object get() {
        return new AppComponent.MapButtonsFragmentInjectorFactory(component.self);
    }
}
