/*
 * Provider<Object> whose get builds a new AppComponent.AudioPathWidgetFragmentInjectorFactory12 on
 * each call from the held factory's appComponent and subcomponent fields.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepAc implements Provider<Object> {
  public final AppComponent.FragmentInjectorFactory dependencies;

  public FactoryTwoDepAc(AppComponent.FragmentInjectorFactory deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentInjectorFactory deps=this.dependencies;
    return new AppComponent.AudioPathWidgetFragmentInjectorFactory12(deps.appComponent, deps.subcomponent);
  }
}
