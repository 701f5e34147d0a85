/*
 * Supplies a new AppComponent.TripleFourteenFactory on each get() call, built from the held
 * TabFragmentComponent2's appComponent, parent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderTripleFourteen implements Provider<Object> {
  public final AppComponent.TabFragmentComponent2 source;

  public ProviderTripleFourteen(AppComponent.TabFragmentComponent2 source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.TripleFourteenFactory(source.appComponent, source.parent, source.self);
  }
}
