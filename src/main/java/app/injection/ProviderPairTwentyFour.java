/*
 * Supplies a new AppComponent.PairTwentyFourFactory on each get() call, built from the held
 * DialogSubcomponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTwentyFour implements Provider<Object> {
  public final AppComponent.DialogSubcomponent source;

  public ProviderPairTwentyFour(AppComponent.DialogSubcomponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTwentyFourFactory(source.appComponent, source.self);
  }
}
