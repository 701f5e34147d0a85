/*
 * Provider<Object> whose get builds a new AppComponent.OauthInjectorFactory6 on each call from the
 * held injector's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepQ implements Provider<Object> {
  public final AppComponent.ActivityInjector4 dependencies;

  public FactoryTwoDepQ(AppComponent.ActivityInjector4 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjector4 deps=this.dependencies;
    return new AppComponent.OauthInjectorFactory6(deps.appComponent, deps.subcomponent);
  }
}
