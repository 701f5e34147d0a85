/*
 * Supplies a new AppComponent.TripleThirteenFactory on each get() call, built from the held
 * ListFragmentSubcomponent2's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleThirteen implements Provider<Object> {
  public final AppComponent.ListFragmentSubcomponent2 source;

  public ProviderTripleThirteen(AppComponent.ListFragmentSubcomponent2 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleThirteenFactory(source.appComponent, source.parent, source.self);
  }
}
