/*
 * Supplies a new AppComponent.TripleThreeFactory on each get() call, built from the held
 * TabSubcomponent's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleThree implements Provider<Object> {
  public final AppComponent.TabSubcomponent source;

  public ProviderTripleThree(AppComponent.TabSubcomponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleThreeFactory(source.appComponent, source.parent, source.self);
  }
}
