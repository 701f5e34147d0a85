package app.injection;

import dc.a_2;

public final class ProviderPairTen implements a_2<Object> {
  public final AppComponent.ActivityInjector4 source;

  public ProviderPairTen(AppComponent.ActivityInjector4 source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairTenFactory from appComponent and self; nothing is cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairTenFactory(source.appComponent, source.self);
  }
}
