/*
 * Supplies a new AppComponent.PairTwentyThreeFactory on each get() call, built from the held
 * FragmentSubcomponent3's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTwentyThree implements Provider<Object> {
  public final AppComponent.FragmentSubcomponent3 source;

  public ProviderPairTwentyThree(AppComponent.FragmentSubcomponent3 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTwentyThreeFactory(source.appComponent, source.self);
  }
}
