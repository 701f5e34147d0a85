/*
 * Provider<Object> whose get builds a new AppComponent.AddContactToGroupFragmentInjectorFactory15
 * on each call from the held component's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepM implements Provider<Object> {
  public final AppComponent.FragmentInjectorComponent2 dependencies;

  public FactoryTwoDepM(AppComponent.FragmentInjectorComponent2 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentInjectorComponent2 deps=this.dependencies;
    return new AppComponent.AddContactToGroupFragmentInjectorFactory15(deps.appComponent, deps.subcomponent);
  }
}
