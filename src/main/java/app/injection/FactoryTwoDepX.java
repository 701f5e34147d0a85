/*
 * Provider<Object> whose get builds a new AppComponent.AddContactToGroupScreenInjectorFactory on
 * each call from the held component's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepX implements Provider<Object> {
  public final AppComponent.ActivityInjectorComponent2 dependencies;

  public FactoryTwoDepX(AppComponent.ActivityInjectorComponent2 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorComponent2 deps=this.dependencies;
    return new AppComponent.AddContactToGroupScreenInjectorFactory(deps.appComponent, deps.subcomponent);
  }
}
