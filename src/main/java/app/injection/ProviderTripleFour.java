package app.injection;

import dc.a_2;

public final class ProviderTripleFour implements a_2<Object> {
  public final AppComponent.TabFragmentAltSubcomponent source;

  public ProviderTripleFour(AppComponent.TabFragmentAltSubcomponent source) {
    this.source = source;
  }

  /**
   * Each call builds a new TripleFourFactory from appComponent, parent and self; nothing cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.TripleFourFactory(source.appComponent, source.parent, source.self);
  }
}
