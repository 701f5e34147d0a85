package app.injection;

import dc.a_2;

public final class Provider432 implements a_2<Object> {
    public final AppComponent.PttActivityInjector source;

    public Provider432(AppComponent.PttActivityInjector pttActivityInjector) {
        this.source = pttActivityInjector;
    }

    /**
     * Each call returns a new PttActivityChildFactory from appComponent and component.
     */
    @Override
    public final Object get() {
        return new AppComponent.PttActivityChildFactory(this.source.appComponent, this.source.component);
    }
}
