/*
 * Supplies a new AppComponent.PairTwentyFactory on each get() call, built from the held
 * DpadPttActivityInjector's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTwenty implements Provider<Object> {
  public final AppComponent.DpadPttActivityInjector source;

  public ProviderPairTwenty(AppComponent.DpadPttActivityInjector source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTwentyFactory(source.appComponent, source.self);
  }
}
