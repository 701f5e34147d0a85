/*
 * Provider<Object> whose get builds a new AppComponent.BaseDialogSubcomponentFactoryB2 on each
 * call from appComponent, parentComponent and subcomponent, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryThreeDepB implements Provider<Object> {
  public final AppComponent.FragmentSubcomponent dependencies;

  public FactoryThreeDepB(AppComponent.FragmentSubcomponent deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentSubcomponent deps=this.dependencies;
    return new AppComponent.BaseDialogSubcomponentFactoryB2(deps.appComponent, deps.parentComponent, deps.subcomponent);
  }
}
