/*
 * Supplies a new AppComponent.PairThirteenFactory on each get() call, built from the held
 * FragmentSubcomponent7's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairThirteen implements Provider<Object> {
  public final AppComponent.FragmentSubcomponent7 source;

  public ProviderPairThirteen(AppComponent.FragmentSubcomponent7 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairThirteenFactory(source.appComponent, source.self);
  }
}
