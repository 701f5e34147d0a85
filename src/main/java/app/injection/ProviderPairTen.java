/*
 * Supplies a new AppComponent.PairTenFactory on each get() call, built from the held
 * ActivityInjector4's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTen implements Provider<Object> {
  public final AppComponent.ActivityInjector4 source;

  public ProviderPairTen(AppComponent.ActivityInjector4 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTenFactory(source.appComponent, source.self);
  }
}
