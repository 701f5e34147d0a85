/*
 * Provider<Object> whose get builds a new AppComponent.MapFragmentSubcomponentFactory4 on each
 * call from the held factory's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepAi implements Provider<Object> {
  public final AppComponent.MainInjectorFactory dependencies;

  public FactoryTwoDepAi(AppComponent.MainInjectorFactory deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.MainInjectorFactory deps=this.dependencies;
    return new AppComponent.MapFragmentSubcomponentFactory4(deps.appComponent, deps.subcomponent);
  }
}
