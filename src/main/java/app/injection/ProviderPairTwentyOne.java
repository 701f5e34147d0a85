/*
 * Supplies a new AppComponent.PairTwentyOneFactory on each get() call, built from the held
 * ListenerSubcomponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairTwentyOne implements Provider<Object> {
  public final AppComponent.ListenerSubcomponent source;

  public ProviderPairTwentyOne(AppComponent.ListenerSubcomponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairTwentyOneFactory(source.appComponent, source.self);
  }
}
