/*
 * Builds a fresh ActivityHostChildFactory on each get() call from the appComponent and component
 * fields of the stored ActivityHostInjector.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider482 implements Provider<Object> {
    public final AppComponent.ActivityHostInjector source;

    public Provider482(AppComponent.ActivityHostInjector activityHostInjector) {
        this.source = activityHostInjector;
    }

    @Override
    public final Object get() {
        return new AppComponent.ActivityHostChildFactory(this.source.appComponent, this.source.component);
    }
}
