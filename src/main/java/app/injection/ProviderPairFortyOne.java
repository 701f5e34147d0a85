package app.injection;

import dc.a_2;

public final class ProviderPairFortyOne implements a_2<Object> {
  public final AppComponent.DpadFragmentModule source;

  public ProviderPairFortyOne(AppComponent.DpadFragmentModule source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairFortyOneFactory from the source's appComponent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairFortyOneFactory(source.appComponent, source.self);
  }
}
