/*
 * Supplies a new AppComponent.PairFourteenFactory on each get() call, built from the held
 * DispatchingInjectorSubcomponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairFourteen implements Provider<Object> {
  public final AppComponent.DispatchingInjectorSubcomponent source;

  public ProviderPairFourteen(AppComponent.DispatchingInjectorSubcomponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairFourteenFactory(source.appComponent, source.self);
  }
}
