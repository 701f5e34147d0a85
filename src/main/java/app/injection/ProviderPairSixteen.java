/*
 * Supplies a new AppComponent.PairSixteenFactory on each get() call, built from the held
 * ActivitySubcomponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairSixteen implements Provider<Object> {
  public final AppComponent.ActivitySubcomponent source;

  public ProviderPairSixteen(AppComponent.ActivitySubcomponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairSixteenFactory(source.appComponent, source.self);
  }
}
