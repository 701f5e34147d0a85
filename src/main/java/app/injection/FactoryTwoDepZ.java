/*
 * Provider<Object> whose get builds a new AppComponent.PTTButtonSettingSubcomponentFactory on each
 * call from the held subcomponent's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepZ implements Provider<Object> {
  public final AppComponent.ContextMenuSubcomponent dependencies;

  public FactoryTwoDepZ(AppComponent.ContextMenuSubcomponent deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ContextMenuSubcomponent deps=this.dependencies;
    return new AppComponent.PTTButtonSettingSubcomponentFactory(deps.appComponent, deps.subcomponent);
  }
}
