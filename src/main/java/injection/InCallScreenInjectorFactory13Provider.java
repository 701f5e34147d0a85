/*
 * Builds a fresh InCallScreenInjectorFactory13 on every get call from the component, parent and
 * self of the held ListFragmentSubcomponent2, read when get runs.
 */
package injection;

import app.injection.InCallScreenInjectorFactory13;
import app.injection.ListFragmentSubcomponent2;
import javax.inject.Provider;

public final class InCallScreenInjectorFactory13Provider implements Provider<Object> {
  public final ListFragmentSubcomponent2 source;

  public InCallScreenInjectorFactory13Provider(ListFragmentSubcomponent2 source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new InCallScreenInjectorFactory13(source.component, source.parent, source.self);
  }
}
