package app.injection;

import dc.a_2;

public final class ProviderPairOne implements a_2<Object> {
  public final AppComponent.ActivityScopedModule source;

  public ProviderPairOne(AppComponent.ActivityScopedModule source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairOneFactory from the module's appComponent and self; nothing is
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairOneFactory(source.appComponent, source.self);
  }
}
