package app.injection;

import dc.a_2;

public final class ProviderPairTwo implements a_2<Object> {
  public final AppComponent.ActivityComponentImpl source;

  public ProviderPairTwo(AppComponent.ActivityComponentImpl source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairTwoFactory from appComponent and self; nothing is cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairTwoFactory(source.appComponent, source.self);
  }
}
