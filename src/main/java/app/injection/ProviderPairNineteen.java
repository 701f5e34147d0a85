/*
 * Supplies a new AppComponent.PairNineteenFactory on each get() call, built from the held
 * ContextMenuSubcomponent's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairNineteen implements Provider<Object> {
  public final AppComponent.ContextMenuSubcomponent source;

  public ProviderPairNineteen(AppComponent.ContextMenuSubcomponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairNineteenFactory(source.appComponent, source.self);
  }
}
