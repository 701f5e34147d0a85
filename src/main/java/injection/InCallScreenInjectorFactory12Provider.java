/*
 * Returns a new InCallScreenInjectorFactory12 per get call, built from the component,
 * parentSubcomponent and self fields of the stored TabSubcomponent3.
 */
package injection;

import app.injection.InCallScreenInjectorFactory12;
import app.injection.TabSubcomponent3;
import javax.inject.Provider;

public final class InCallScreenInjectorFactory12Provider implements Provider<Object> {
  public final TabSubcomponent3 source;

  public InCallScreenInjectorFactory12Provider(TabSubcomponent3 source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new InCallScreenInjectorFactory12(source.component, source.parentSubcomponent, source.self);
  }
}
