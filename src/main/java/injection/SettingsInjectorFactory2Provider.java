package injection;

import app.injection.ESChatActivityInjector;
import app.injection.SettingsInjectorFactory2;
import dc.a_2;

public final class SettingsInjectorFactory2Provider implements a_2<Object> {
  public final ESChatActivityInjector source;

  public SettingsInjectorFactory2Provider(ESChatActivityInjector source) {
    this.source = source;
  }

  /**
   * Creates a new settings factory per call from the source's component and self fields.
   */
  @Override public final Object get() {
    return new SettingsInjectorFactory2(source.component, source.self);
  }
}
