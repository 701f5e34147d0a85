package app.injection;

import dc.a_2;

public final class ProviderPairFour implements a_2<Object> {
  public final AppComponent.ActivityInjector3 source;

  public ProviderPairFour(AppComponent.ActivityInjector3 source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairFourFactory from appComponent and self; nothing is cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairFourFactory(source.appComponent, source.self);
  }
}
