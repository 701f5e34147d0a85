/*
 * Provider<Object> whose get builds a new AppComponent.SplashFragmentInjectorFactory2 on each call
 * from the held subcomponent's appComponent and subcomponent.
 */
package app.injection;

import javax.inject.Provider;

public final class FactoryTwoDepAd implements Provider<Object> {
  public final AppComponent.FragmentSubcomponent3 dependencies;

  public FactoryTwoDepAd(AppComponent.FragmentSubcomponent3 deps) {
    dependencies = deps;
  }

  @Override
  public final Object get() {
    AppComponent.FragmentSubcomponent3 deps=this.dependencies;
    return new AppComponent.SplashFragmentInjectorFactory2(deps.appComponent, deps.subcomponent);
  }
}
