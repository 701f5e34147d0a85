/*
 * Supplies a new AppComponent.PairSeventeenFactory on each get() call, built from the held
 * ActivityInjectorComponent2's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairSeventeen implements Provider<Object> {
  public final AppComponent.ActivityInjectorComponent2 source;

  public ProviderPairSeventeen(AppComponent.ActivityInjectorComponent2 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairSeventeenFactory(source.appComponent, source.self);
  }
}
