/*
 * Supplies a new AppComponent.SingleOneFactory on each get() call, built only from the held
 * AppComponent's self field.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderSingleOne implements Provider<Object> {
  public final AppComponent source;

  public ProviderSingleOne(AppComponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.SingleOneFactory(source.self);
  }
}
