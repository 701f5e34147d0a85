/*
 * Provider<Object> whose get builds a new AppComponent.OauthFragmentSubcomponentFactoryA on each
 * call from the held injector's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepP implements Provider<Object> {
  public final AppComponent.ActivityInjectorImpl dependencies;

  public FactoryTwoDepP(AppComponent.ActivityInjectorImpl deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorImpl deps=this.dependencies;
    return new AppComponent.OauthFragmentSubcomponentFactoryA(deps.appComponent, deps.subcomponent);
  }
}
