/*
 * Supplies a new AppComponent.PairSixFactory on each get() call, built from the held
 * FragmentInjectorComponent2's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairSix implements Provider<Object> {
  public final AppComponent.FragmentInjectorComponent2 source;

  public ProviderPairSix(AppComponent.FragmentInjectorComponent2 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairSixFactory(source.appComponent, source.self);
  }
}
