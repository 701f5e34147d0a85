/*
 * Supplies a new AppComponent.TripleNineFactory on each get() call, built from the held
 * TabSubcomponent3's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleNine implements Provider<Object> {
  public final AppComponent.TabSubcomponent3 source;

  public ProviderTripleNine(AppComponent.TabSubcomponent3 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleNineFactory(source.appComponent, source.parent, source.self);
  }
}
