package app.injection;

import dc.a_2;

public final class ProviderPairTwentySix implements a_2<Object> {
  public final AppComponent.FragmentInjectorRegistry source;

  public ProviderPairTwentySix(AppComponent.FragmentInjectorRegistry source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairTwentySixFactory from the source's appComponent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairTwentySixFactory(source.appComponent, source.self);
  }
}
