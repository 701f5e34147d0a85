/*
 * Supplies a new AppComponent.PairThirtySevenFactory on each get() call, built from the held
 * PttActivitySubcomponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairThirtySeven implements Provider<Object> {
  public final AppComponent.PttActivitySubcomponent source;

  public ProviderPairThirtySeven(AppComponent.PttActivitySubcomponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairThirtySevenFactory(source.appComponent, source.self);
  }
}
