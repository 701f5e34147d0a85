/*
 * Builds a fresh MessageComposeFragmentInjectorFactory8 on every get call, passing the component
 * and selfInjector that the stored FragmentInjectorComponent holds at that moment, so later field
 * changes are seen.
 */
package injection;

import app.injection.FragmentInjectorComponent;
import app.injection.MessageComposeFragmentInjectorFactory8;
import javax.inject.Provider;

public final class MessageComposeFragmentInjectorFactory8Provider implements Provider<Object> {
  public final FragmentInjectorComponent source;

  public MessageComposeFragmentInjectorFactory8Provider(FragmentInjectorComponent source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new MessageComposeFragmentInjectorFactory8(source.component, source.selfInjector);
  }
}
