package app.injection;

import dc.a_2;

public final class ActivityInjectorFactory5Provider implements a_2<Object> {

    public final AppComponent component;

    public ActivityInjectorFactory5Provider(AppComponent component) {
        this.component = component;
    }

    @Override
    public Object get() {
        return new AppComponent.ActivityInjectorFactory5(component.self);
    }
}
