/*
 * Provider<Object> whose get builds a new
 * AppComponent.DpadPttButtonSettingFragmentInjectorFactory2 on each call from the held module's
 * appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepA implements Provider<Object> {
  public final AppComponent.DpadFragmentModule dependencies;

  public FactoryTwoDepA(AppComponent.DpadFragmentModule deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.DpadFragmentModule deps=this.dependencies;
    return new AppComponent.DpadPttButtonSettingFragmentInjectorFactory2(deps.appComponent, deps.subcomponent);
  }
}
