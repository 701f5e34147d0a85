package app.injection;

import dc.a_2;

public final class ProviderPairTwentyTwo implements a_2<Object> {
  public final AppComponent.FragmentInjectorFactory source;

  public ProviderPairTwentyTwo(AppComponent.FragmentInjectorFactory source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairTwentyTwoFactory from the source's appComponent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairTwentyTwoFactory(source.appComponent, source.self);
  }
}
