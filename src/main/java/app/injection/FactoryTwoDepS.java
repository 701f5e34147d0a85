/*
 * Provider<Object> whose get builds a new AppComponent.DpadEmailSupportSubcomponentBuilder on each
 * call from the held subcomponent's appComponent and subcomponent fields, returned as Object.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepS implements Provider<Object> {
  public final AppComponent.DispatchingInjectorSubcomponent dependencies;

  public FactoryTwoDepS(AppComponent.DispatchingInjectorSubcomponent deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.DispatchingInjectorSubcomponent deps=this.dependencies;
    return new AppComponent.DpadEmailSupportSubcomponentBuilder(deps.appComponent, deps.subcomponent);
  }
}
