/*
 * Provider<Object> whose get builds a new AppComponent.HostSettingsInjectorFactory on each call
 * from the held subcomponent's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepT implements Provider<Object> {
  public final AppComponent.FragmentSubcomponent7 dependencies;

  public FactoryTwoDepT(AppComponent.FragmentSubcomponent7 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentSubcomponent7 deps=this.dependencies;
    return new AppComponent.HostSettingsInjectorFactory(deps.appComponent, deps.subcomponent);
  }
}
