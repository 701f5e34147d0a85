package app.injection;

import dc.a_2;

public final class ProviderTripleOne implements a_2<Object> {
  public final AppComponent.MainComponentImpl source;

  public ProviderTripleOne(AppComponent.MainComponentImpl source) {
    this.source = source;
  }

  /**
   * Each call builds a new TripleOneFactory from appComponent, parent and self; nothing cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.TripleOneFactory(source.appComponent, source.parent, source.self);
  }
}
