package app.injection;

import dc.a_2;

public final class Provider092 implements a_2<Object> {
    public final AppComponent.DpadPttActivityInjector source;

    public Provider092(AppComponent.DpadPttActivityInjector dpadPttActivityInjector) {
        this.source = dpadPttActivityInjector;
    }

    /**
     * Nothing is cached here; every call constructs a new DpadPttActivityChildFactory from the
     * source.
     */
    @Override
    public final Object get() {
        return new AppComponent.DpadPttActivityChildFactory(this.source.appComponent, this.source.component);
    }
}
