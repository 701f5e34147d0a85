/*
 * Creates a new DpadChannelsFragmentInjectorFactory7 per get call, reading the component and self
 * fields of the held MainFragmentInjector when get runs.
 */
package injection;

import app.injection.DpadChannelsFragmentInjectorFactory7;
import app.injection.MainFragmentInjector;
import javax.inject.Provider;

public final class DpadChannelsFragmentInjectorFactory7Provider implements Provider<Object> {
  public final MainFragmentInjector source;

  public DpadChannelsFragmentInjectorFactory7Provider(MainFragmentInjector source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new DpadChannelsFragmentInjectorFactory7(source.component, source.self);
  }
}
