/*
 * Supplies a new AppComponent.TripleSevenFactory on each get() call, built from the held
 * TabFragmentInjector3's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleSeven implements Provider<Object> {
  public final AppComponent.TabFragmentInjector3 source;

  public ProviderTripleSeven(AppComponent.TabFragmentInjector3 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleSevenFactory(source.appComponent, source.parent, source.self);
  }
}
