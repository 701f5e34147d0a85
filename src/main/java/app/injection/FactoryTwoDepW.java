/*
 * Provider<Object> whose get builds a new AppComponent.DpadMessageListFragmentInjectorFactory6 on
 * each call from the held subcomponent's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepW implements Provider<Object> {
  public final AppComponent.ActivitySubcomponent dependencies;

  public FactoryTwoDepW(AppComponent.ActivitySubcomponent deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivitySubcomponent deps=this.dependencies;
    return new AppComponent.DpadMessageListFragmentInjectorFactory6(deps.appComponent, deps.subcomponent);
  }
}
