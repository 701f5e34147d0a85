package app.injection;

import dc.a_2;

public final class ProviderTripleFourteen implements a_2<Object> {
  public final AppComponent.TabFragmentComponent2 source;

  public ProviderTripleFourteen(AppComponent.TabFragmentComponent2 source) {
    this.source = source;
  }

  /**
   * Each call builds a new TripleFourteenFactory from appComponent, parent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.TripleFourteenFactory(source.appComponent, source.parent, source.self);
  }
}
