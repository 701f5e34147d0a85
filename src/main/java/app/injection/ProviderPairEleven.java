/*
 * Supplies a new AppComponent.PairElevenFactory on each get() call, built from the held
 * FragmentInjectorFactory2's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairEleven implements Provider<Object> {
  public final AppComponent.FragmentInjectorFactory2 source;

  public ProviderPairEleven(AppComponent.FragmentInjectorFactory2 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairElevenFactory(source.appComponent, source.self);
  }
}
