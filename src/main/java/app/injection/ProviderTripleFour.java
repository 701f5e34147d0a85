/*
 * Supplies a new AppComponent.TripleFourFactory on each get() call, built from the held
 * TabFragmentAltSubcomponent's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleFour implements Provider<Object> {
  public final AppComponent.TabFragmentAltSubcomponent source;

  public ProviderTripleFour(AppComponent.TabFragmentAltSubcomponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleFourFactory(source.appComponent, source.parent, source.self);
  }
}
