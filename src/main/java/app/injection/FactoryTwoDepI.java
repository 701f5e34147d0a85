/*
 * Provider<Object> whose get builds a new AppComponent.DpadChannelsFragmentInjectorFactory on each
 * call from the held component's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepI implements Provider<Object> {
  public final AppComponent.ActivityComponentImpl dependencies;

  public FactoryTwoDepI(AppComponent.ActivityComponentImpl deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityComponentImpl deps=this.dependencies;
    return new AppComponent.DpadChannelsFragmentInjectorFactory(deps.appComponent, deps.subcomponent);
  }
}
