/*
 * Supplies a new AppComponent.PairNineFactory on each get() call, built from the held
 * ActivityInjectorImpl's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairNine implements Provider<Object> {
  public final AppComponent.ActivityInjectorImpl source;

  public ProviderPairNine(AppComponent.ActivityInjectorImpl source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairNineFactory(source.appComponent, source.self);
  }
}
