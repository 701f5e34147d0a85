/*
 * Provider<Object> whose get builds a new AppComponent.DpadContactFragmentInjectorFactory10 on
 * each call from the held subcomponent's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepO implements Provider<Object> {
  public final AppComponent.ActivitySubcomponent3 dependencies;

  public FactoryTwoDepO(AppComponent.ActivitySubcomponent3 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivitySubcomponent3 deps=this.dependencies;
    return new AppComponent.DpadContactFragmentInjectorFactory10(deps.appComponent, deps.subcomponent);
  }
}
