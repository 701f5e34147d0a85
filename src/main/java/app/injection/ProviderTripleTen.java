package app.injection;

import dc.a_2;

public final class ProviderTripleTen implements a_2<Object> {
  public final AppComponent.TabFragmentSubcomponent9 source;

  public ProviderTripleTen(AppComponent.TabFragmentSubcomponent9 source) {
    this.source = source;
  }

  /**
   * Each call builds a new TripleTenFactory from appComponent, parent and self; nothing cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.TripleTenFactory(source.appComponent, source.parent, source.self);
  }
}
