/*
 * Provider<Object> whose get builds a new AppComponent.AboutFragmentInjectorFactoryAlt on each
 * call from the held registry's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepAg implements Provider<Object> {
  public final AppComponent.FragmentInjectorRegistry dependencies;

  public FactoryTwoDepAg(AppComponent.FragmentInjectorRegistry deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentInjectorRegistry deps=this.dependencies;
    return new AppComponent.AboutFragmentInjectorFactoryAlt(deps.appComponent, deps.subcomponent);
  }
}
