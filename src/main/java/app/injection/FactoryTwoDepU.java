/*
 * Provider<Object> whose get builds a new AppComponent.DpadRecentFragmentSubcomponentBuilder on
 * each call from the held subcomponent's appComponent and subcomponent fields, returned as Object.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepU implements Provider<Object> {
  public final AppComponent.DispatchingInjectorSubcomponent dependencies;

  public FactoryTwoDepU(AppComponent.DispatchingInjectorSubcomponent deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.DispatchingInjectorSubcomponent deps=this.dependencies;
    return new AppComponent.DpadRecentFragmentSubcomponentBuilder(deps.appComponent, deps.subcomponent);
  }
}
