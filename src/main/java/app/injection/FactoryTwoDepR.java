/*
 * Provider<Object> whose get builds a new AppComponent.TabFragmentHostSubcomponentFactory on each
 * call from the held injector's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepR implements Provider<Object> {
  public final AppComponent.ActivityInjectorImpl2 dependencies;

  public FactoryTwoDepR(AppComponent.ActivityInjectorImpl2 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorImpl2 deps=this.dependencies;
    return new AppComponent.TabFragmentHostSubcomponentFactory(deps.appComponent, deps.subcomponent);
  }
}
