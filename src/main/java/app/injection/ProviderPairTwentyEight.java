/*
 * Supplies a new AppComponent.PairTwentyEightFactory on each get() call, built from the held
 * MainInjectorFactory's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTwentyEight implements Provider<Object> {
  public final AppComponent.MainInjectorFactory source;

  public ProviderPairTwentyEight(AppComponent.MainInjectorFactory source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTwentyEightFactory(source.appComponent, source.self);
  }
}
