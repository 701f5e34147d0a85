/*
 * Provider<Object> whose get builds a new
 * AppComponent.ExpandedCallWidgetFragmentSubcomponentBuilder on each call from the held
 * subcomponent's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepAh implements Provider<Object> {
  public final AppComponent.MainSubcomponent2 dependencies;

  public FactoryTwoDepAh(AppComponent.MainSubcomponent2 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.MainSubcomponent2 deps=this.dependencies;
    return new AppComponent.ExpandedCallWidgetFragmentSubcomponentBuilder(deps.appComponent, deps.subcomponent);
  }
}
