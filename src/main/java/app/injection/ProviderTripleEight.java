/*
 * Supplies a new AppComponent.TripleEightFactory on each get() call, built from the held
 * TabFragmentInjector6's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleEight implements Provider<Object> {
  public final AppComponent.TabFragmentInjector6 source;

  public ProviderTripleEight(AppComponent.TabFragmentInjector6 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleEightFactory(source.appComponent, source.parent, source.self);
  }
}
