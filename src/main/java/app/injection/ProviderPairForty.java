/*
 * Supplies a new AppComponent.PairFortyFactory on each get() call, built from the held
 * PttActivityInjector's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairForty implements Provider<Object> {
  public final AppComponent.PttActivityInjector source;

  public ProviderPairForty(AppComponent.PttActivityInjector source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairFortyFactory(source.appComponent, source.self);
  }
}
