package app.injection;

import dc.a_2;

public final class Provider492 implements a_2<Object> {
    public final AppComponent.ActivityInjectorMap source;

    public Provider492(AppComponent.ActivityInjectorMap activityInjectorMap) {
        this.source = activityInjectorMap;
    }

    /**
     * Each get() creates a separate ActivityInjectorMapChildFactory from appComponent and
     * component.
     */
    @Override
    public final Object get() {
        return new AppComponent.ActivityInjectorMapChildFactory(this.source.appComponent, this.source.component);
    }
}
