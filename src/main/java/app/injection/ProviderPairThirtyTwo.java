/*
 * Supplies a new AppComponent.PairThirtyTwoFactory on each get() call, built from the held
 * ActivityInjector2's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairThirtyTwo implements Provider<Object> {
  public final AppComponent.ActivityInjector2 source;

  public ProviderPairThirtyTwo(AppComponent.ActivityInjector2 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairThirtyTwoFactory(source.appComponent, source.self);
  }
}
