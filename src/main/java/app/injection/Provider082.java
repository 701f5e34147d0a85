package app.injection;

import dc.a_2;

public final class Provider082 implements a_2<Object> {
    public final AppComponent.ListenerSubcomponent source;

    public Provider082(AppComponent.ListenerSubcomponent listenerSubcomponent) {
        this.source = listenerSubcomponent;
    }

    /**
     * Each call yields a distinct ListenerChildFactory wired to the same appComponent and
     * component.
     */
    @Override
    public final Object get() {
        return new AppComponent.ListenerChildFactory(this.source.appComponent, this.source.component);
    }
}
