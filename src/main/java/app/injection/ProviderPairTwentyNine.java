/*
 * Supplies a new AppComponent.PairTwentyNineFactory on each get() call, built from the held
 * ActivityInjectorComponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTwentyNine implements Provider<Object> {
  public final AppComponent.ActivityInjectorComponent source;

  public ProviderPairTwentyNine(AppComponent.ActivityInjectorComponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTwentyNineFactory(source.appComponent, source.self);
  }
}
