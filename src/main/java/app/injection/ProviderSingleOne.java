package app.injection;

import dc.a_2;

public final class ProviderSingleOne implements a_2<Object> {
  public final AppComponent source;

  public ProviderSingleOne(AppComponent source) {
    this.source = source;
  }

  /**
   * Each call builds a new SingleOneFactory from the component's self; nothing is cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.SingleOneFactory(source.self);
  }
}
