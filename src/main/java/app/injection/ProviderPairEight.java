/*
 * Supplies a new AppComponent.PairEightFactory on each get() call, built from the held
 * ActivitySubcomponent3's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairEight implements Provider<Object> {
  public final AppComponent.ActivitySubcomponent3 source;

  public ProviderPairEight(AppComponent.ActivitySubcomponent3 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairEightFactory(source.appComponent, source.self);
  }
}
