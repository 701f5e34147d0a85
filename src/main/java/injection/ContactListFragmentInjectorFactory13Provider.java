/*
 * Creates a fresh ContactListFragmentInjectorFactory13 per get call, passing three fields of the
 * stored TabFragmentSubcomponent. Those fields are read at call time, not at construction.
 */
package injection;

import app.injection.ContactListFragmentInjectorFactory13;
import app.injection.TabFragmentSubcomponent;
import javax.inject.Provider;

public final class ContactListFragmentInjectorFactory13Provider implements Provider<Object> {
  public final TabFragmentSubcomponent source;

  public ContactListFragmentInjectorFactory13Provider(TabFragmentSubcomponent source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new ContactListFragmentInjectorFactory13(source.appComponent, source.parentComponent, source.self);
  }
}
