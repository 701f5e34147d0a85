/*
 * Supplies a new AppComponent.TripleTwelveFactory on each get() call, built from the held
 * TabFragmentInjector7's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleTwelve implements Provider<Object> {
  public final AppComponent.TabFragmentInjector7 source;

  public ProviderTripleTwelve(AppComponent.TabFragmentInjector7 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleTwelveFactory(source.appComponent, source.parent, source.self);
  }
}
