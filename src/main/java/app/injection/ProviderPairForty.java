package app.injection;

import dc.a_2;

public final class ProviderPairForty implements a_2<Object> {
  public final AppComponent.PttActivityInjector source;

  public ProviderPairForty(AppComponent.PttActivityInjector source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairFortyFactory from the source's appComponent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairFortyFactory(source.appComponent, source.self);
  }
}
