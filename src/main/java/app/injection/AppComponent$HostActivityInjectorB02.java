/*
 * Wraps the AppComponent directly and builds a new AppComponent.HostActivityInjectorFactory2 from
 * its self field each time get() is called.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$HostActivityInjectorB02 implements Provider<Object> {
  public final AppComponent owner;

  public AppComponent$HostActivityInjectorB02(AppComponent owner) {
    this.owner = owner;
  }

  @Override
  public final Object get() {
    return new AppComponent.HostActivityInjectorFactory2(owner.self);
  }
}
