/*
 * Builds a fresh DpadComposeFragmentInjectorFactus5 on every get call from the stored
 * PttActivityInjector2's component and createInjector fields. The result is typed as Object, so
 * callers must cast it.
 */
package injection;

import app.injection.DpadComposeFragmentInjectorFactory5;
import app.injection.PttActivityInjector2;
import javax.inject.Provider;

public final class DpadComposeFragmentInjectorFactory5Provider implements Provider<Object> {
  public final PttActivityInjector2 source;

  public DpadComposeFragmentInjectorFactory5Provider(PttActivityInjector2 source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new DpadComposeFragmentInjectorFactory5(source.component, source.createInjector);
  }
}
