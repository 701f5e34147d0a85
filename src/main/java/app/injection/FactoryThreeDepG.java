/*
 * Provider<Object> whose get builds a new AppComponent.ChannelListFragmentInjectorFactory22 on
 * each call from appComponent, parentComponent and subcomponent, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryThreeDepG implements Provider<Object> {
  public final AppComponent.TabFragmentInjector3 dependencies;

  public FactoryThreeDepG(AppComponent.TabFragmentInjector3 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.TabFragmentInjector3 deps=this.dependencies;
    return new AppComponent.ChannelListFragmentInjectorFactory22(deps.appComponent, deps.parentComponent, deps.subcomponent);
  }
}
