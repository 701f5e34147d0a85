package app.injection;

import dc.a_2;

public final class ProviderPairThirteen implements a_2<Object> {
  public final AppComponent.FragmentSubcomponent7 source;

  public ProviderPairThirteen(AppComponent.FragmentSubcomponent7 source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairThirteenFactory from the source's appComponent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairThirteenFactory(source.appComponent, source.self);
  }
}
