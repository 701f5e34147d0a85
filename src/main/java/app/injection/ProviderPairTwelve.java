package app.injection;

import dc.a_2;

public final class ProviderPairTwelve implements a_2<Object> {
  public final AppComponent.ActivityInjector4 source;

  public ProviderPairTwelve(AppComponent.ActivityInjector4 source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairTwelveFactory from appComponent and self; nothing is cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairTwelveFactory(source.appComponent, source.self);
  }
}
