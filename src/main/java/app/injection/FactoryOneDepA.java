/*
 * Provider<Object> whose get builds a new AppComponent.ActFragmentBuilder on each call from the
 * held injector's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryOneDepA implements Provider<Object> {
    public final AppComponent.PttActivityInjector dependencies;

    public FactoryOneDepA(AppComponent.PttActivityInjector deps) {
        dependencies = deps;
    }

    @Override
    public final Object get() {
        AppComponent.PttActivityInjector deps=this.dependencies;
        return new AppComponent.ActFragmentBuilder(deps.appComponent, deps.subcomponent);
    }
}
