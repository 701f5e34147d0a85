/*
 * Builds a new AddContactToGroupInjectorFactory6 on every get call from the app component and self
 * reference of the held ActivityHostInjector.
 */
package injection;

import app.injection.ActivityHostInjector;
import app.injection.AddContactToGroupInjectorFactory6;
import javax.inject.Provider;

public final class AddContactToGroupInjectorFactory6Provider implements Provider<Object> {
  public final ActivityHostInjector source;

  public AddContactToGroupInjectorFactory6Provider(ActivityHostInjector source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new AddContactToGroupInjectorFactory6(source.appComponent, source.self);
  }
}
