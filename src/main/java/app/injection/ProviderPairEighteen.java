/*
 * Supplies a new AppComponent.PairEighteenFactory on each get() call, built from the held
 * ActivitySubcomponent2's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairEighteen implements Provider<Object> {
  public final AppComponent.ActivitySubcomponent2 source;

  public ProviderPairEighteen(AppComponent.ActivitySubcomponent2 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairEighteenFactory(source.appComponent, source.self);
  }
}
