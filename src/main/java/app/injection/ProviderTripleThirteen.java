package app.injection;

import dc.a_2;

public final class ProviderTripleThirteen implements a_2<Object> {
  public final AppComponent.ListFragmentSubcomponent2 source;

  public ProviderTripleThirteen(AppComponent.ListFragmentSubcomponent2 source) {
    this.source = source;
  }

  /**
   * Each call builds a new TripleThirteenFactory from the source's appComponent, parent and self;
   * nothing cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.TripleThirteenFactory(source.appComponent, source.parent, source.self);
  }
}
