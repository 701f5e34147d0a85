package injection;

import app.injection.ActivityComponent;
import app.injection.MessageComposeFragmentInjectorFactory22;
import dc.a_2;

public final class MessageComposeFragmentInjectorFactory22Provider implements a_2<Object> {
  public final ActivityComponent source;

  public MessageComposeFragmentInjectorFactory22Provider(ActivityComponent source) {
    this.source = source;
  }

  /**
   * No caching: every call constructs a new factory from the source's appComponent and self.
   */
  @Override public final Object get() {
    return new MessageComposeFragmentInjectorFactory22(source.appComponent, source.self);
  }
}
