/*
 * Provider<Object> whose get builds a new AppComponent.DpadAudioPathInjectorFactory6 on each call
 * from the held module's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepH implements Provider<Object> {
  public final AppComponent.ActivityScopedModule dependencies;

  public FactoryTwoDepH(AppComponent.ActivityScopedModule deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityScopedModule deps=this.dependencies;
    return new AppComponent.DpadAudioPathInjectorFactory6(deps.appComponent, deps.subcomponent);
  }
}
