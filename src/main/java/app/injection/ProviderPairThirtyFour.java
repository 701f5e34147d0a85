/*
 * Supplies a new AppComponent.PairThirtyFourFactory on each get() call, built from the held
 * FragmentInjectorGraph's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairThirtyFour implements Provider<Object> {
  public final AppComponent.FragmentInjectorGraph source;

  public ProviderPairThirtyFour(AppComponent.FragmentInjectorGraph source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairThirtyFourFactory(source.appComponent, source.self);
  }
}
