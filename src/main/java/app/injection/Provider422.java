package app.injection;

import dc.a_2;

public final class Provider422 implements a_2<Object> {
    public final AppComponent.AppInjectorComponent source;

    public Provider422(AppComponent.AppInjectorComponent appInjectorComponent) {
        this.source = appInjectorComponent;
    }

    /**
     * A new AppInjectorChildFactory is made on each call from appComponent and component.
     */
    @Override
    public final Object get() {
        return new AppComponent.AppInjectorChildFactory(this.source.appComponent, this.source.component);
    }
}
