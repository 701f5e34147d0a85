/*
 * Supplies a new AppComponent.PairThirtyNineFactory on each get() call, built from the held
 * AppInjectorComponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairThirtyNine implements Provider<Object> {
  public final AppComponent.AppInjectorComponent source;

  public ProviderPairThirtyNine(AppComponent.AppInjectorComponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairThirtyNineFactory(source.appComponent, source.self);
  }
}
