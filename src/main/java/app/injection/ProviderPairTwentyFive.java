/*
 * Supplies a new AppComponent.PairTwentyFiveFactory on each get() call, built from the held
 * ActivityInjectorSubcomponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTwentyFive implements Provider<Object> {
  public final AppComponent.ActivityInjectorSubcomponent source;

  public ProviderPairTwentyFive(AppComponent.ActivityInjectorSubcomponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTwentyFiveFactory(source.appComponent, source.self);
  }
}
