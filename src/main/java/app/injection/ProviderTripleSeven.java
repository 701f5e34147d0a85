package app.injection;

import dc.a_2;

public final class ProviderTripleSeven implements a_2<Object> {
  public final AppComponent.TabFragmentInjector3 source;

  public ProviderTripleSeven(AppComponent.TabFragmentInjector3 source) {
    this.source = source;
  }

  /**
   * Each call builds a new TripleSevenFactory from appComponent, parent and self; nothing cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.TripleSevenFactory(source.appComponent, source.parent, source.self);
  }
}
