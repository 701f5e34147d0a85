/*
 * Supplies a new AppComponent.TripleSixFactory on each get() call, built from the held
 * TabFragmentInjector10's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleSix implements Provider<Object> {
  public final AppComponent.TabFragmentInjector10 source;

  public ProviderTripleSix(AppComponent.TabFragmentInjector10 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleSixFactory(source.appComponent, source.parent, source.self);
  }
}
