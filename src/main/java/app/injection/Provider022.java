package app.injection;

import dc.a_2;

public final class Provider022 implements a_2<Object> {
    public final AppComponent.ActivityComponent2 source;

    public Provider022(AppComponent.ActivityComponent2 activityComponent2) {
        this.source = activityComponent2;
    }

    /**
     * Nothing is cached; each get() creates a separate ActivityComponent2ChildFactory from the
     * held component.
     */
    @Override
    public final Object get() {
        return new AppComponent.ActivityComponent2ChildFactory(this.source.appComponent, this.source.component);
    }
}
