/*
 * Provider<Object> whose get builds a new AppComponent.PlayBackBuilderD on each call from the held
 * holder's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepL implements Provider<Object> {
  public final AppComponent.AltInjectorHolder dependencies;

  public FactoryTwoDepL(AppComponent.AltInjectorHolder deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.AltInjectorHolder deps=this.dependencies;
    return new AppComponent.PlayBackBuilderD(deps.appComponent, deps.subcomponent);
  }
}
