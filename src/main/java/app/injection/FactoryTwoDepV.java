/*
 * Provider<Object> whose get builds a new AppComponent.ActInjectorFactory2 on each call from the
 * held component's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepV implements Provider<Object> {
  public final AppComponent.ActivityComponent2 dependencies;

  public FactoryTwoDepV(AppComponent.ActivityComponent2 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityComponent2 deps=this.dependencies;
    return new AppComponent.ActInjectorFactory2(deps.appComponent, deps.subcomponent);
  }
}
