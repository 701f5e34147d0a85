package app.injection;

import dc.a_2;

public final class ProviderPairNine implements a_2<Object> {
  public final AppComponent.ActivityInjectorImpl source;

  public ProviderPairNine(AppComponent.ActivityInjectorImpl source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairNineFactory from appComponent and self; nothing is cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairNineFactory(source.appComponent, source.self);
  }
}
