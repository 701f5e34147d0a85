/*
 * Supplies a new AppComponent.PairThirtyThreeFactory on each get() call, built from the held
 * HostActivitySubcomponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairThirtyThree implements Provider<Object> {
  public final AppComponent.HostActivitySubcomponent source;

  public ProviderPairThirtyThree(AppComponent.HostActivitySubcomponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairThirtyThreeFactory(source.appComponent, source.self);
  }
}
