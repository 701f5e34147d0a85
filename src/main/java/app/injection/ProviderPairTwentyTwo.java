/*
 * Supplies a new AppComponent.PairTwentyTwoFactory on each get() call, built from the held
 * FragmentInjectorFactory's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTwentyTwo implements Provider<Object> {
  public final AppComponent.FragmentInjectorFactory source;

  public ProviderPairTwentyTwo(AppComponent.FragmentInjectorFactory source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTwentyTwoFactory(source.appComponent, source.self);
  }
}
