package app.injection;

import dc.a_2;

public final class Provider452 implements a_2<Object> {
    public final AppComponent.DpadFragmentModule source;

    public Provider452(AppComponent.DpadFragmentModule dpadFragmentModule) {
        this.source = dpadFragmentModule;
    }

    /**
     * Nothing is cached; every get() constructs a new DpadFragmentChildFactory from the source.
     */
    @Override
    public final Object get() {
        return new AppComponent.DpadFragmentChildFactory(this.source.appComponent, this.source.component);
    }
}
