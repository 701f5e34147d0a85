/*
 * Supplies a new AppComponent.PairFortyFourFactory on each get() call, built from the held
 * ESChatActivityInjector's appComponent and self fields.
 */
package app.injection;

import javax.inject.Provider;

public final class ProviderPairFortyFour implements Provider<Object> {
  public final AppComponent.ESChatActivityInjector source;

  public ProviderPairFortyFour(AppComponent.ESChatActivityInjector source) {
    this.source = source;
  }

  @Override
  public final Object get() {
    return new AppComponent.PairFortyFourFactory(source.appComponent, source.self);
  }
}
