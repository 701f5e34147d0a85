/*
 * Supplies a new AppComponent.SingleTwoFactory on each get() call, built only from the held
 * AppComponent's self field.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderSingleTwo implements Provider<Object> {
  public final AppComponent source;

  public ProviderSingleTwo(AppComponent source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.SingleTwoFactory(source.self);
  }
}
