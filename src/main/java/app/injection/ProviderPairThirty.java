/*
 * Supplies a new AppComponent.PairThirtyFactory on each get() call, built from the held
 * ActivityFragmentInjectorComponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairThirty implements Provider<Object> {
  public final AppComponent.ActivityFragmentInjectorComponent source;

  public ProviderPairThirty(AppComponent.ActivityFragmentInjectorComponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairThirtyFactory(source.appComponent, source.self);
  }
}
