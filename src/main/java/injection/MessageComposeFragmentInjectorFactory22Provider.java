/*
 * Produces a new MessageComposeFragmentInjectorFactory22 per get call from the held
 * ActivityComponent's app component and self fields. Callers receive an Object and must cast it.
 */
package injection;

import app.injection.ActivityComponent;
import app.injection.MessageComposeFragmentInjectorFactory22;
import javax.inject.Provider;

public final class MessageComposeFragmentInjectorFactory22Provider implements Provider<Object> {
  public final ActivityComponent source;

  public MessageComposeFragmentInjectorFactory22Provider(ActivityComponent source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new MessageComposeFragmentInjectorFactory22(source.appComponent, source.self);
  }
}
