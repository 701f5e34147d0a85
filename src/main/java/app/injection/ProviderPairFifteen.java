/*
 * Supplies a new AppComponent.PairFifteenFactory on each get() call, built from the held
 * ActivityComponent2's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairFifteen implements Provider<Object> {
  public final AppComponent.ActivityComponent2 source;

  public ProviderPairFifteen(AppComponent.ActivityComponent2 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairFifteenFactory(source.appComponent, source.self);
  }
}
