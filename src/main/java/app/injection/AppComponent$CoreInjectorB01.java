/*
 * Wraps the AppComponent directly and builds a new AppComponent.CoreInjectorFactory from its self
 * field on every get() call.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$CoreInjectorB01 implements Provider<Object> {
  public final AppComponent owner;

  public AppComponent$CoreInjectorB01(AppComponent owner) {
    this.owner = owner;
  }

  @Override
  public final Object get() {
    return new AppComponent.CoreInjectorFactory(owner.self);
  }
}
