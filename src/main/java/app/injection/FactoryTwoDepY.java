/*
 * Provider<Object> whose get builds a new AppComponent.ImagePickerInjectorFactory8 on each call
 * from the held subcomponent's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepY implements Provider<Object> {
  public final AppComponent.ActivitySubcomponent2 dependencies;

  public FactoryTwoDepY(AppComponent.ActivitySubcomponent2 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivitySubcomponent2 deps=this.dependencies;
    return new AppComponent.ImagePickerInjectorFactory8(deps.appComponent, deps.subcomponent);
  }
}
