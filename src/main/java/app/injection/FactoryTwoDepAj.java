/*
 * Provider<Object> whose get builds a new AppComponent.LegalNoticesSubcomponentFactoryB on each
 * call from the held component's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepAj implements Provider<Object> {
  public final AppComponent.ActivityInjectorComponent dependencies;

  public FactoryTwoDepAj(AppComponent.ActivityInjectorComponent deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorComponent deps=this.dependencies;
    return new AppComponent.LegalNoticesSubcomponentFactoryB(deps.appComponent, deps.subcomponent);
  }
}
