/*
 * Creates a new MessagesListInjectorFactory2 per get call from three fields of the stored
 * FragmentSubcomponent4: component, parent and self, read at call time.
 */
package injection;

import app.injection.FragmentSubcomponent4;
import app.injection.MessagesListInjectorFactory2;
import javax.inject.Provider;

public final class MessagesListInjectorFactory2Provider implements Provider<Object> {
  public final FragmentSubcomponent4 source;

  public MessagesListInjectorFactory2Provider(FragmentSubcomponent4 source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new MessagesListInjectorFactory2(source.component, source.parent, source.self);
  }
}
