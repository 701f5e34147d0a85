/*
 * Supplies a new AppComponent.PairFortyOneFactory on each get() call, built from the held
 * DpadFragmentModule's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairFortyOne implements Provider<Object> {
  public final AppComponent.DpadFragmentModule source;

  public ProviderPairFortyOne(AppComponent.DpadFragmentModule source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairFortyOneFactory(source.appComponent, source.self);
  }
}
