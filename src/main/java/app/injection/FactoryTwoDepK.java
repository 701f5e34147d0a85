/*
 * Provider<Object> whose get builds a new AppComponent.SettingsFragmentInjectorFactory15 on each
 * call from the held injector's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepK implements Provider<Object> {
  public final AppComponent.ActivityInjector3 dependencies;

  public FactoryTwoDepK(AppComponent.ActivityInjector3 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjector3 deps=this.dependencies;
    return new AppComponent.SettingsFragmentInjectorFactory15(deps.appComponent, deps.subcomponent);
  }
}
