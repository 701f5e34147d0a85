/*
 * Provider<Object> whose get builds a new AppComponent.LegalNoticesInjectorFactory10 on each call
 * from the held map's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepF implements Provider<Object> {
  public final AppComponent.ActivityInjectorMap dependencies;

  public FactoryTwoDepF(AppComponent.ActivityInjectorMap deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorMap deps=this.dependencies;
    return new AppComponent.LegalNoticesInjectorFactory10(deps.appComponent, deps.subcomponent);
  }
}
