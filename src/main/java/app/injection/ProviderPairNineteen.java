package app.injection;

import dc.a_2;

public final class ProviderPairNineteen implements a_2<Object> {
  public final AppComponent.ContextMenuSubcomponent source;

  public ProviderPairNineteen(AppComponent.ContextMenuSubcomponent source) {
    this.source = source;
  }

  /**
   * Each call builds a new PairNineteenFactory from the source's appComponent and self; nothing
   * cached.
   */
  @Override
  public final Object get() {
    return new AppComponent.PairNineteenFactory(source.appComponent, source.self);
  }
}
