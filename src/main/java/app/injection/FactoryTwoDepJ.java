/*
 * Provider<Object> whose get builds a new AppComponent.ActivationFragmentSubcomponentFactory5 on
 * each call from the held injector's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepJ implements Provider<Object> {
  public final AppComponent.ActivityInjector dependencies;

  public FactoryTwoDepJ(AppComponent.ActivityInjector deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjector deps=this.dependencies;
    return new AppComponent.ActivationFragmentSubcomponentFactory5(deps.appComponent, deps.subcomponent);
  }
}
