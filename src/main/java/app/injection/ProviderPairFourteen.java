package app.injection;

import dc.a_2;

public final class ProviderPairFourteen implements a_2<Object> {
  public final AppComponent.DispatchingInjectorSubcomponent source;

  public ProviderPairFourteen(AppComponent.DispatchingInjectorSubcomponent source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairFourteenFactory from the source's appComponent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairFourteenFactory(source.appComponent, source.self);
  }
}
