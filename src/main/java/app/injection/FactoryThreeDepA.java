/*
 * Provider<Object> whose get builds a new AppComponent.GroupListFragmentSubcomponentFactory2 on
 * each call from appComponent, parentComponent and subcomponent, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryThreeDepA implements Provider<Object> {
  public final AppComponent.MainComponentImpl dependencies;

  public FactoryThreeDepA(AppComponent.MainComponentImpl deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.MainComponentImpl deps=this.dependencies;
    return new AppComponent.GroupListFragmentSubcomponentFactory2(deps.appComponent, deps.parentComponent, deps.subcomponent);
  }
}
