package app.injection;

import dc.a_2;

public final class ProviderPairTwentyFive implements a_2<Object> {
  public final AppComponent.ActivityInjectorSubcomponent source;

  public ProviderPairTwentyFive(AppComponent.ActivityInjectorSubcomponent source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairTwentyFiveFactory from the source's appComponent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairTwentyFiveFactory(source.appComponent, source.self);
  }
}
