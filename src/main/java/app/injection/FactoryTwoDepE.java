/*
 * Provider<Object> whose get builds a new AppComponent.TabInjectorFactory8 on each call from the
 * held injector's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepE implements Provider<Object> {
  public final AppComponent.ActivityHostInjector dependencies;

  public FactoryTwoDepE(AppComponent.ActivityHostInjector deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityHostInjector deps=this.dependencies;
    return new AppComponent.TabInjectorFactory8(deps.appComponent, deps.subcomponent);
  }
}
