/*
 * Supplies a new AppComponent.PairThirtySixFactory on each get() call, built from the held
 * PttActivityInjector2's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairThirtySix implements Provider<Object> {
  public final AppComponent.PttActivityInjector2 source;

  public ProviderPairThirtySix(AppComponent.PttActivityInjector2 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairThirtySixFactory(source.appComponent, source.self);
  }
}
