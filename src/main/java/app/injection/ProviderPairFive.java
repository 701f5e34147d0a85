/*
 * Supplies a new AppComponent.PairFiveFactory on each get() call, built from the held
 * AltInjectorHolder's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairFive implements Provider<Object> {
  public final AppComponent.AltInjectorHolder source;

  public ProviderPairFive(AppComponent.AltInjectorHolder source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairFiveFactory(source.appComponent, source.self);
  }
}
