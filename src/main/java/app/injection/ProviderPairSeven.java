/*
 * Supplies a new AppComponent.PairSevenFactory on each get() call, built from the held
 * ContactFactory's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairSeven implements Provider<Object> {
  public final AppComponent.ContactFactory source;

  public ProviderPairSeven(AppComponent.ContactFactory source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairSevenFactory(source.appComponent, source.self);
  }
}
