/*
 * Builds a new AppComponent.ActFragmentSubcomponentFactoryA on every get() call, passing the held
 * ActivityInjectorImpl's appComponent and selfReference fields as they stand at that moment.
 */
package app.injection;

import javax.inject.Provider;

public final class ActFragmentSubcomponentFactoryAProvider implements Provider<Object> {
    public final AppComponent.ActivityInjectorImpl source;

    @Override
    public Object get() {
        return new AppComponent.ActFragmentSubcomponentFactoryA(source.appComponent, source.selfReference);
    }

    public ActFragmentSubcomponentFactoryAProvider(AppComponent.ActivityInjectorImpl source) {
        this.source = source;
    }
}
