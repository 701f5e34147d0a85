package app.injection;

import dc.a_2;

public final class ProviderPairTwenty implements a_2<Object> {
  public final AppComponent.DpadPttActivityInjector source;

  public ProviderPairTwenty(AppComponent.DpadPttActivityInjector source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairTwentyFactory from the source's appComponent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairTwentyFactory(source.appComponent, source.self);
  }
}
