package app.injection;

import dc.a_2;

public final class ProviderPairSeven implements a_2<Object> {
  public final AppComponent.ContactFactory source;

  public ProviderPairSeven(AppComponent.ContactFactory source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairSevenFactory from appComponent and self; nothing is cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairSevenFactory(source.appComponent, source.self);
  }
}
