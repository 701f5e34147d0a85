/*
 * Supplies a new AppComponent.PairTwoFactory on each get() call, built from the held
 * ActivityComponentImpl's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTwo implements Provider<Object> {
  public final AppComponent.ActivityComponentImpl source;

  public ProviderPairTwo(AppComponent.ActivityComponentImpl source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTwoFactory(source.appComponent, source.self);
  }
}
