/*
 * Supplies a new AppComponent.PairThreeFactory on each get() call, built from the held
 * ActivityInjector's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairThree implements Provider<Object> {
  public final AppComponent.ActivityInjector source;

  public ProviderPairThree(AppComponent.ActivityInjector source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairThreeFactory(source.appComponent, source.self);
  }
}
