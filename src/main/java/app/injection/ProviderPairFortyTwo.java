/*
 * Supplies a new AppComponent.PairFortyTwoFactory on each get() call, built from the held
 * DpadFragmentModule's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairFortyTwo implements Provider<Object> {
  public final AppComponent.DpadFragmentModule source;

  public ProviderPairFortyTwo(AppComponent.DpadFragmentModule source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairFortyTwoFactory(source.appComponent, source.self);
  }
}
