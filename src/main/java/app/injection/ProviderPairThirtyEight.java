/*
 * Supplies a new AppComponent.PairThirtyEightFactory on each get() call, built from the held
 * ActivityComponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairThirtyEight implements Provider<Object> {
  public final AppComponent.ActivityComponent source;

  public ProviderPairThirtyEight(AppComponent.ActivityComponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairThirtyEightFactory(source.appComponent, source.self);
  }
}
