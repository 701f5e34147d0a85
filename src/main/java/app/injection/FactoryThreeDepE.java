/*
 * Provider<Object> whose get builds a new AppComponent.GroupListInjectorFactory5 on each call from
 * appComponent, parentComponent and subcomponent, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryThreeDepE implements Provider<Object> {
  public final AppComponent.TabFragmentSubcomponent6 dependencies;

  public FactoryThreeDepE(AppComponent.TabFragmentSubcomponent6 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.TabFragmentSubcomponent6 deps=this.dependencies;
    return new AppComponent.GroupListInjectorFactory5(deps.appComponent, deps.parentComponent, deps.subcomponent);
  }
}
