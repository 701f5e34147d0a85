/*
 * Supplies a new AppComponent.TripleOneFactory on each get() call, built from the held
 * MainComponentImpl's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleOne implements Provider<Object> {
  public final AppComponent.MainComponentImpl source;

  public ProviderTripleOne(AppComponent.MainComponentImpl source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleOneFactory(source.appComponent, source.parent, source.self);
  }
}
