/*
 * Creates a new ActivationFragmentInjectorFactory13 on each get call from the component and parent
 * of the stored FragmentInjectorGraph. Nothing is cached.
 */
package injection;

import app.injection.ActivationFragmentInjectorFactory13;
import app.injection.FragmentInjectorGraph;
import javax.inject.Provider;

public final class ActivationFragmentInjectorFactory13Provider implements Provider<Object> {
  public final FragmentInjectorGraph source;

  public ActivationFragmentInjectorFactory13Provider(FragmentInjectorGraph source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new ActivationFragmentInjectorFactory13(source.component, source.parent);
  }
}
