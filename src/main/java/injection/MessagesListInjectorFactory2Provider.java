package injection;

import app.injection.FragmentSubcomponent4;
import app.injection.MessagesListInjectorFactory2;
import dc.a_2;

public final class MessagesListInjectorFactory2Provider implements a_2<Object> {
  public final FragmentSubcomponent4 source;

  public MessagesListInjectorFactory2Provider(FragmentSubcomponent4 source) {
    this.source = source;
  }

  /**
   * No instance is reused: every get constructs a new factory from component, parent and self.
   */
  @Override public final Object get() {
    return new MessagesListInjectorFactory2(source.component, source.parent, source.self);
  }
}
