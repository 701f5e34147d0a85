/*
 * Provider<Object> whose get builds a new AppComponent.CreateGroupFactory2 on each call from the
 * held subcomponent's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepAe implements Provider<Object> {
  public final AppComponent.DialogSubcomponent dependencies;

  public FactoryTwoDepAe(AppComponent.DialogSubcomponent deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.DialogSubcomponent deps=this.dependencies;
    return new AppComponent.CreateGroupFactory2(deps.appComponent, deps.subcomponent);
  }
}
