/*
 * Supplies a new AppComponent.PairFortyThreeFactory on each get() call, built from the held
 * MainFragmentInjector's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairFortyThree implements Provider<Object> {
  public final AppComponent.MainFragmentInjector source;

  public ProviderPairFortyThree(AppComponent.MainFragmentInjector source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairFortyThreeFactory(source.appComponent, source.self);
  }
}
