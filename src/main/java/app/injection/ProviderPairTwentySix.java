/*
 * Supplies a new AppComponent.PairTwentySixFactory on each get() call, built from the held
 * FragmentInjectorRegistry's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTwentySix implements Provider<Object> {
  public final AppComponent.FragmentInjectorRegistry source;

  public ProviderPairTwentySix(AppComponent.FragmentInjectorRegistry source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTwentySixFactory(source.appComponent, source.self);
  }
}
