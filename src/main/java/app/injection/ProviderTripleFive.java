/*
 * Supplies a new AppComponent.TripleFiveFactory on each get() call, built from the held
 * TabFragmentSubcomponent6's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleFive implements Provider<Object> {
  public final AppComponent.TabFragmentSubcomponent6 source;

  public ProviderTripleFive(AppComponent.TabFragmentSubcomponent6 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleFiveFactory(source.appComponent, source.parent, source.self);
  }
}
