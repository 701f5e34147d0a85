/*
 * Supplies a new AppComponent.PairTwentySevenFactory on each get() call, built from the held
 * AppSubcomponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTwentySeven implements Provider<Object> {
  public final AppComponent.AppSubcomponent source;

  public ProviderPairTwentySeven(AppComponent.AppSubcomponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTwentySevenFactory(source.appComponent, source.self);
  }
}
