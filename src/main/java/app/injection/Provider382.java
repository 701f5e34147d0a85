package app.injection;

import dc.a_2;

public final class Provider382 implements a_2<Object> {
    public final AppComponent.PttActivityInjector2 source;

    public Provider382(AppComponent.PttActivityInjector2 pttActivityInjector2) {
        this.source = pttActivityInjector2;
    }

    /**
     * Each call returns a new PttActivityInjector2ChildFactory from appComponent and component.
     */
    @Override
    public final Object get() {
        return new AppComponent.PttActivityInjector2ChildFactory(this.source.appComponent, this.source.component);
    }
}
