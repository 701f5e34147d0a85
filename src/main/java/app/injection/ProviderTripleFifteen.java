/*
 * Supplies a new AppComponent.TripleFifteenFactory on each get() call, built from the held
 * TabFragmentSubcomponent3's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleFifteen implements Provider<Object> {
  public final AppComponent.TabFragmentSubcomponent3 source;

  public ProviderTripleFifteen(AppComponent.TabFragmentSubcomponent3 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleFifteenFactory(source.appComponent, source.parent, source.self);
  }
}
