/*
 * Supplies a new AppComponent.PairTwelveFactory on each get() call, built from the held
 * ActivityInjector4's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTwelve implements Provider<Object> {
  public final AppComponent.ActivityInjector4 source;

  public ProviderPairTwelve(AppComponent.ActivityInjector4 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTwelveFactory(source.appComponent, source.self);
  }
}
