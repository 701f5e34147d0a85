/*
 * Supplies a new AppComponent.PairThirtyOneFactory on each get() call, built from the held
 * FragmentInjectorComponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairThirtyOne implements Provider<Object> {
  public final AppComponent.FragmentInjectorComponent source;

  public ProviderPairThirtyOne(AppComponent.FragmentInjectorComponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairThirtyOneFactory(source.appComponent, source.self);
  }
}
