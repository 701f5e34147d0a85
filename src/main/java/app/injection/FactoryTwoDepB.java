/*
 * Provider<Object> whose get builds a new AppComponent.DpadInCallScreenFragmentInjectorFactory8 on
 * each call from the held module's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepB implements Provider<Object> {
  public final AppComponent.DpadFragmentModule dependencies;

  public FactoryTwoDepB(AppComponent.DpadFragmentModule deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.DpadFragmentModule deps=this.dependencies;
    return new AppComponent.DpadInCallScreenFragmentInjectorFactory8(deps.appComponent, deps.subcomponent);
  }
}
