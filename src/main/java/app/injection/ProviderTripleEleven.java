package app.injection;

import dc.a_2;

public final class ProviderTripleEleven implements a_2<Object> {
  public final AppComponent.FragmentSubcomponent4 source;

  public ProviderTripleEleven(AppComponent.FragmentSubcomponent4 source) {
    this.source = source;
  }

  /**
   * Each call builds a new TripleElevenFactory from appComponent, parent and self; nothing cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.TripleElevenFactory(source.appComponent, source.parent, source.self);
  }
}
