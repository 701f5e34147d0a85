/*
 * Provider<Object> whose get builds a new AppComponent.BaseDialogInjectorFactory13 on each call
 * from appComponent, parentComponent and subcomponent, in that order.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryThreeDepF implements Provider<Object> {
  public final AppComponent.GroupsInjector dependencies;

  public FactoryThreeDepF(AppComponent.GroupsInjector deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.GroupsInjector deps=this.dependencies;
    return new AppComponent.BaseDialogInjectorFactory13(deps.appComponent, deps.parentComponent, deps.subcomponent);
  }
}
