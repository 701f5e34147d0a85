/*
 * Returns a new ContactListPanelFactory from each get call, built from the parent, parent injector
 * and self fields of the held ContactListSubcomponent.
 */
package injection;

import app.injection.ContactListPanelFactory;
import app.injection.ContactListSubcomponent;
import javax.inject.Provider;

public final class ContactListPanelFactoryProvider implements Provider<Object> {
  public final ContactListSubcomponent source;

  public ContactListPanelFactoryProvider(ContactListSubcomponent source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new ContactListPanelFactory(source.parent, source.parentInjector, source.self);
  }
}
