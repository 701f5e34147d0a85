package app.injection;

import dc.a_2;

public final class Provider012 implements a_2<Object> {
    public final AppComponent.DispatchingInjectorSubcomponent source;

    public Provider012(AppComponent.DispatchingInjectorSubcomponent dispatchingInjectorSubcomponent) {
        this.source = dispatchingInjectorSubcomponent;
    }

    /**
     * Every call returns a new child factory built from the source's appComponent and component.
     */
    @Override
    public final Object get() {
        return new AppComponent.DispatchingInjectorChildFactory(this.source.appComponent, this.source.component);
    }
}
