/*
 * Provider<Object> whose get builds a new AppComponent.ChannelListSubcomponentFactory on each call
 * from appComponent, parentComponent and subcomponent, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryThreeDepC implements Provider<Object> {
  public final AppComponent.TabSubcomponent dependencies;

  public FactoryThreeDepC(AppComponent.TabSubcomponent deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.TabSubcomponent deps=this.dependencies;
    return new AppComponent.ChannelListSubcomponentFactory(deps.appComponent, deps.parentComponent, deps.subcomponent);
  }
}
