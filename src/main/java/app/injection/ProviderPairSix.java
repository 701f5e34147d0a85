package app.injection;

import dc.a_2;

public final class ProviderPairSix implements a_2<Object> {
  public final AppComponent.FragmentInjectorComponent2 source;

  public ProviderPairSix(AppComponent.FragmentInjectorComponent2 source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairSixFactory from the source's appComponent and self; nothing cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairSixFactory(source.appComponent, source.self);
  }
}
