/*
 * Produces a new DpadPttActivityChildFactory for every get() call, using the appComponent and
 * component held by the DpadPttActivityInjector source.
 */
package app.injection;

import javax.inject.Provider;

public final class Provider092 implements Provider<Object> {
    public final AppComponent.DpadPttActivityInjector source;

    public Provider092(AppComponent.DpadPttActivityInjector dpadPttActivityInjector) {
        this.source = dpadPttActivityInjector;
    }

    @Override
    public final Object get() {
        return new AppComponent.DpadPttActivityChildFactory(this.source.appComponent, this.source.component);
    }
}
