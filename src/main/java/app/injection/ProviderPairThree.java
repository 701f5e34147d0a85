package app.injection;

import dc.a_2;

public final class ProviderPairThree implements a_2<Object> {
  public final AppComponent.ActivityInjector source;

  public ProviderPairThree(AppComponent.ActivityInjector source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairThreeFactory from appComponent and self; nothing is cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairThreeFactory(source.appComponent, source.self);
  }
}
