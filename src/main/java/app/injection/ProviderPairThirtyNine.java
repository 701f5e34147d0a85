package app.injection;

import dc.a_2;

public final class ProviderPairThirtyNine implements a_2<Object> {
  public final AppComponent.AppInjectorComponent source;

  public ProviderPairThirtyNine(AppComponent.AppInjectorComponent source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairThirtyNineFactory from the source's appComponent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairThirtyNineFactory(source.appComponent, source.self);
  }
}
