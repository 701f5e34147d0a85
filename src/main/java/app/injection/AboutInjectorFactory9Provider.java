package app.injection;

import javax.inject.Provider;

/**
 * Each get() call creates a fresh AppComponent.AboutInjectorFactory9 from the held
 * ActivityScopedModule's component and activityComponent fields, read when get() runs.
 */
public final class AboutInjectorFactory9Provider implements Provider<Object> {
    public final AppComponent.ActivityScopedModule source;

    @Override
    public Object get() {
        return new AppComponent.AboutInjectorFactory9(source.component, source.activityComponent);
    }

    public AboutInjectorFactory9Provider(AppComponent.ActivityScopedModule source) {
        this.source = source;
    }
}
