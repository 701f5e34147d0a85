/*
 * Provider<Object> whose get builds a new AppComponent.RecentsListFragmentAltInjectorFactory on
 * each call from the held subcomponent's appComponent, parentComponent and subcomponent, in order.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryThreeDepD implements Provider<Object> {
  public final AppComponent.TabFragmentAltSubcomponent dependencies;

  public FactoryThreeDepD(AppComponent.TabFragmentAltSubcomponent deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.TabFragmentAltSubcomponent deps=this.dependencies;
    return new AppComponent.RecentsListFragmentAltInjectorFactory(deps.appComponent, deps.parentComponent, deps.subcomponent);
  }
}
