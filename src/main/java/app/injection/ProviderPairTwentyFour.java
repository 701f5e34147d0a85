package app.injection;

import dc.a_2;

public final class ProviderPairTwentyFour implements a_2<Object> {
  public final AppComponent.DialogSubcomponent source;

  public ProviderPairTwentyFour(AppComponent.DialogSubcomponent source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairTwentyFourFactory from the source's appComponent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairTwentyFourFactory(source.appComponent, source.self);
  }
}
