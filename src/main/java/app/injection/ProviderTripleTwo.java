/*
 * Supplies a new AppComponent.TripleTwoFactory on each get() call, built from the held
 * TabFragmentSubcomponent8's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleTwo implements Provider<Object> {
  public final AppComponent.TabFragmentSubcomponent8 source;

  public ProviderTripleTwo(AppComponent.TabFragmentSubcomponent8 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleTwoFactory(source.appComponent, source.parent, source.self);
  }
}
