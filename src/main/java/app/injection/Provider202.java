package app.injection;

import dc.a_2;

public final class Provider202 implements a_2<Object> {
    public final AppComponent.AppSubcomponent source;

    public Provider202(AppComponent.AppSubcomponent appSubcomponent) {
        this.source = appSubcomponent;
    }

    /**
     * A new AppSubcomponentChildFactory is created every call from appComponent and component.
     */
    @Override
    public final Object get() {
        return new AppComponent.AppSubcomponentChildFactory(this.source.appComponent, this.source.component);
    }
}
