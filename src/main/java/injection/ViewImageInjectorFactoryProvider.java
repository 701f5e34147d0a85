/*
 * Builds a new ViewImageInjectorFactory on every get call from the held PttActivitySubcomponent's
 * app component and self fields, read when get runs.
 */
package injection;

import app.injection.PttActivitySubcomponent;
import app.injection.ViewImageInjectorFactory;
import javax.inject.Provider;

public final class ViewImageInjectorFactoryProvider implements Provider<Object> {
  public final PttActivitySubcomponent source;

  public ViewImageInjectorFactoryProvider(PttActivitySubcomponent source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new ViewImageInjectorFactory(source.appComponent, source.self);
  }
}
