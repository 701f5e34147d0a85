/*
 * Supplies a new AppComponent.PairOneFactory on each get() call, built from the held
 * ActivityScopedModule's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairOne implements Provider<Object> {
  public final AppComponent.ActivityScopedModule source;

  public ProviderPairOne(AppComponent.ActivityScopedModule source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairOneFactory(source.appComponent, source.self);
  }
}
