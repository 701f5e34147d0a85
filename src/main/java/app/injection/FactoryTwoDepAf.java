/*
 * Provider<Object> whose get builds a new AppComponent.ViewImageInjectorFactoryAlt on each call
 * from the held subcomponent's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepAf implements Provider<Object> {
  public final AppComponent.ActivityInjectorSubcomponent dependencies;

  public FactoryTwoDepAf(AppComponent.ActivityInjectorSubcomponent deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorSubcomponent deps=this.dependencies;
    return new AppComponent.ViewImageInjectorFactoryAlt(deps.appComponent, deps.subcomponent);
  }
}
