/*
 * Supplies a new AppComponent.PairThirtyFiveFactory on each get() call, built from the held
 * FragmentInjectorGraph's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairThirtyFive implements Provider<Object> {
  public final AppComponent.FragmentInjectorGraph source;

  public ProviderPairThirtyFive(AppComponent.FragmentInjectorGraph source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairThirtyFiveFactory(source.appComponent, source.self);
  }
}
