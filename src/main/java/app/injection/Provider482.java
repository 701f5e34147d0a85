package app.injection;

import dc.a_2;

public final class Provider482 implements a_2<Object> {
    public final AppComponent.ActivityHostInjector source;

    public Provider482(AppComponent.ActivityHostInjector activityHostInjector) {
        this.source = activityHostInjector;
    }

    /**
     * A new ActivityHostChildFactory is built per call; only the source references are reused.
     */
    @Override
    public final Object get() {
        return new AppComponent.ActivityHostChildFactory(this.source.appComponent, this.source.component);
    }
}
