package app.injection;

import dc.a_2;

public final class Provider242 implements a_2<Object> {
    public final AppComponent.ActivityInjectorComponent source;

    public Provider242(AppComponent.ActivityInjectorComponent activityInjectorComponent) {
        this.source = activityInjectorComponent;
    }

    /**
     * Each call returns a separate ActivityInjectorComponentChildFactory sharing the same two
     * component references.
     */
    @Override
    public final Object get() {
        return new AppComponent.ActivityInjectorComponentChildFactory(this.source.appComponent, this.source.component);
    }
}
