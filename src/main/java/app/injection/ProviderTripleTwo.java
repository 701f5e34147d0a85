package app.injection;

import dc.a_2;

public final class ProviderTripleTwo implements a_2<Object> {
  public final AppComponent.TabFragmentSubcomponent8 source;

  public ProviderTripleTwo(AppComponent.TabFragmentSubcomponent8 source) {
    this.source = source;
  }

  /**
   * Each call builds a new TripleTwoFactory from appComponent, parent and self; nothing cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.TripleTwoFactory(source.appComponent, source.parent, source.self);
  }
}
