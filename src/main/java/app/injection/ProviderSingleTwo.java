package app.injection;

import dc.a_2;

public final class ProviderSingleTwo implements a_2<Object> {
  public final AppComponent source;

  public ProviderSingleTwo(AppComponent source) {
    this.source = source;
  }

  /**
   * Each call builds a new SingleTwoFactory from the component's self; nothing is cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.SingleTwoFactory(source.self);
  }
}
