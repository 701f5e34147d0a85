/*
 * Supplies a new AppComponent.PairFourFactory on each get() call, built from the held
 * ActivityInjector3's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairFour implements Provider<Object> {
  public final AppComponent.ActivityInjector3 source;

  public ProviderPairFour(AppComponent.ActivityInjector3 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairFourFactory(source.appComponent, source.self);
  }
}
