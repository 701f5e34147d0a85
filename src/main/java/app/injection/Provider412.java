package app.injection;

import dc.a_2;

public final class Provider412 implements a_2<Object> {
    public final AppComponent.ActivityComponent source;

    public Provider412(AppComponent.ActivityComponent activityComponent) {
        this.source = activityComponent;
    }

    /**
     * Every call builds a separate ActivityComponentChildFactory sharing the source's two
     * references.
     */
    @Override
    public final Object get() {
        return new AppComponent.ActivityComponentChildFactory(this.source.appComponent, this.source.component);
    }
}
