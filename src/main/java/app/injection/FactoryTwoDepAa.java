/*
 * Provider<Object> whose get builds a new AppComponent.PlayBackFragmentInjectorFactory14 on each
 * call from the held injector's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepAa implements Provider<Object> {
  public final AppComponent.DpadPttActivityInjector dependencies;

  public FactoryTwoDepAa(AppComponent.DpadPttActivityInjector deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.DpadPttActivityInjector deps=this.dependencies;
    return new AppComponent.PlayBackFragmentInjectorFactory14(deps.appComponent, deps.subcomponent);
  }
}
