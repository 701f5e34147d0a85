/*
 * Provider<Object> whose get builds a new AppComponent.PTTButtonSettingFragmentInjectorFactory2 on
 * each call from the held injector's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepC implements Provider<Object> {
  public final AppComponent.MainFragmentInjector dependencies;

  public FactoryTwoDepC(AppComponent.MainFragmentInjector deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.MainFragmentInjector deps=this.dependencies;
    return new AppComponent.PTTButtonSettingFragmentInjectorFactory2(deps.appComponent, deps.subcomponent);
  }
}
