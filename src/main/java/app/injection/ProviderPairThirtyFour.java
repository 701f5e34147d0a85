package app.injection;

import dc.a_2;

public final class ProviderPairThirtyFour implements a_2<Object> {
  public final AppComponent.FragmentInjectorGraph source;

  public ProviderPairThirtyFour(AppComponent.FragmentInjectorGraph source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairThirtyFourFactory from the source's appComponent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairThirtyFourFactory(source.appComponent, source.self);
  }
}
