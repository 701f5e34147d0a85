/*
 * Returns a new DpadContactInjectorFactory6 from each get call, built from the component and self
 * fields of the held ActivityInjectorMap.
 */
package injection;

import app.injection.ActivityInjectorMap;
import app.injection.DpadContactInjectorFactory6;
import javax.inject.Provider;

public final class DpadContactInjectorFactory6Provider implements Provider<Object> {
  public final ActivityInjectorMap source;

  public DpadContactInjectorFactory6Provider(ActivityInjectorMap source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new DpadContactInjectorFactory6(source.component, source.self);
  }
}
