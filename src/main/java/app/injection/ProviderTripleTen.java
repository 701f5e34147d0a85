/*
 * Supplies a new AppComponent.TripleTenFactory on each get() call, built from the held
 * TabFragmentSubcomponent9's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleTen implements Provider<Object> {
  public final AppComponent.TabFragmentSubcomponent9 source;

  public ProviderTripleTen(AppComponent.TabFragmentSubcomponent9 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleTenFactory(source.appComponent, source.parent, source.self);
  }
}
