/*
 * Supplies a new AppComponent.TripleElevenFactory on each get() call, built from the held
 * FragmentSubcomponent4's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleEleven implements Provider<Object> {
  public final AppComponent.FragmentSubcomponent4 source;

  public ProviderTripleEleven(AppComponent.FragmentSubcomponent4 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleElevenFactory(source.appComponent, source.parent, source.self);
  }
}
