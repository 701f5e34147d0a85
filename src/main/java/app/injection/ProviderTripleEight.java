package app.injection;

import dc.a_2;

public final class ProviderTripleEight implements a_2<Object> {
  public final AppComponent.TabFragmentInjector6 source;

  public ProviderTripleEight(AppComponent.TabFragmentInjector6 source) {
    this.source = source;
  }

  /**
   * Each call builds a new TripleEightFactory from appComponent, parent and self; nothing cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.TripleEightFactory(source.appComponent, source.parent, source.self);
  }
}
