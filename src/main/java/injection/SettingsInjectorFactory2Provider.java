/*
 * Produces a new SettingsInjectorFactory2 on each get call from the component and self fields of
 * the stored ESChatActivityInjector. No instance is reused.
 */
package injection;

import app.injection.ESChatActivityInjector;
import app.injection.SettingsInjectorFactory2;
import javax.inject.Provider;

public final class SettingsInjectorFactory2Provider implements Provider<Object> {
  public final ESChatActivityInjector source;

  public SettingsInjectorFactory2Provider(ESChatActivityInjector source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new SettingsInjectorFactory2(source.component, source.self);
  }
}
